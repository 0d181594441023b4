package mobi.alriro.lib.resource.buy;

/** The token shared by every resource sold under one buy name; BuyMaterialManager makes them. */
public class BuyMaterial {
    BuyMaterial() {
    }
}
