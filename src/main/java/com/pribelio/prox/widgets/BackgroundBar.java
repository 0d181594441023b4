/*
 * Bottom bar offering background choices in two horizontal lists, one of styles and one of
 * colours, plus a back button. On creation, each list scrolls to the position held in its
 * adapter's static seletPos. setResListener wraps the caller's listener so that a pick in either
 * list first calls updata on the other list's adapter, then forwards the chosen WBRes.
 */
package com.pribelio.prox.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.prox.R;
import com.pribelio.prox.widgets.adapters.BackgroundColorAdapter;
import com.pribelio.prox.widgets.adapters.BackgroundStyleAdapter;
import com.pribelio.prox.widgets.adapters.OnClickResListener;

import mobi.alriro.lib.resource.WBRes;

public class BackgroundBar extends FrameLayout {
    private RecyclerView recyclerStyle, recyclerColor;
    private BackgroundStyleAdapter styleAdapter;
    private BackgroundColorAdapter colorAdapter;

    public BackgroundBar(Context context) {
        super(context, null);
        initLayout(context);
    }

    public BackgroundBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public BackgroundBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    public BackgroundBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout(context);
    }

    private void initLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_background_bar, this, true);
        // A null click listener still makes the bar clickable, so taps on it do not fall through
        // to views below.
        findViewById(R.id.layout).setOnClickListener(null);
        recyclerStyle = findViewById(R.id.recycler_style);
        recyclerColor = (RecyclerView) findViewById(R.id.recycler_color);

        styleAdapter = new BackgroundStyleAdapter(context);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerStyle.setLayoutManager(llm);
        recyclerStyle.setAdapter(styleAdapter);

        colorAdapter = new BackgroundColorAdapter(context);
        LinearLayoutManager gm = new LinearLayoutManager(context);
        gm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerColor.setLayoutManager(gm);
        recyclerColor.setAdapter(colorAdapter);

        // seletPos is static, so the lists open at the item chosen in an earlier bar; -1 means
        // nothing was chosen and the list stays at its start.
        if (BackgroundColorAdapter.seletPos != -1) {
            recyclerColor.scrollToPosition(BackgroundColorAdapter.seletPos);
        }
        if (BackgroundStyleAdapter.seletPos != -1) {
            recyclerStyle.scrollToPosition(BackgroundStyleAdapter.seletPos);
        }
    }

    /**
     * Only the back button gets this listener.
     */
    public void setOnClik(OnClickListener listener) {
        findViewById(R.id.btn_back).setOnClickListener(listener);
    }

    /**
     * resListener must be non-null: it is not checked here and is called on each pick. Example:
     * picking a colour calls styleAdapter.updata, then resListener.onClick with that colour's
     * WBRes.
     */
    public void setResListener(OnClickResListener resListener) {
        colorAdapter.setBgListener(new OnClickResListener() {
            @Override
            public void onClick(WBRes res) {
                styleAdapter.updata();
                resListener.onClick(res);
            }
        });
        styleAdapter.setBgListener(new OnClickResListener() {
            @Override
            public void onClick(WBRes res) {
                colorAdapter.updata();
                resListener.onClick(res);
            }
        });
    }
}
