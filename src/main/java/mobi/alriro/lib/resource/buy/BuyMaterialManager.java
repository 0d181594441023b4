package mobi.alriro.lib.resource.buy;

import java.util.HashMap;
import java.util.Map;

/** Hands out one BuyMaterial per buy name, so resources of the same purchase compare with ==. */
public class BuyMaterialManager {
    private static BuyMaterialManager instance;
    private final Map<String, BuyMaterial> materials = new HashMap<>();

    public static synchronized BuyMaterialManager getInstance() {
        if (instance == null) {
            instance = new BuyMaterialManager();
        }
        return instance;
    }

    public synchronized BuyMaterial createBuyMaterial(String buyName) {
        BuyMaterial material = materials.get(buyName);
        if (material == null) {
            material = new BuyMaterial();
            materials.put(buyName, material);
        }
        return material;
    }
}
