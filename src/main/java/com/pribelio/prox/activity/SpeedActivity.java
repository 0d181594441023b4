package com.pribelio.prox.activity;

import com.pribelio.prox.R;
import com.pribelio.prox.view.VariableSpeedBar;

/** Changes the speed of one whole video and sends it to export. */
public class SpeedActivity extends VideoToolActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_speed;
    }

    @Override
    protected int getCodingType() {
        return ShareActivity.CODING_TYPE_SPEED;
    }

    /** The bar starts at the part's speed; each pick lays the project out again and replays it. */
    @Override
    protected void onLoaded() {
        VariableSpeedBar speedBar = findViewById(R.id.variable_speed_bar);
        speedBar.setMaxSpeed(videoPart.getMaxSpeedMultiple());
        speedBar.setSpeed(videoPart.getPlaySpeedMultiple());
        speedBar.setListenter(speed -> {
            videoPart.setPlaySpeedMultiple(speed);
            videoProject.refresh();
            playView.playBack();
        });
    }
}
