package com.pribelio.prox.activity;

import mobi.alriro.lib.activity.FragmentActivityTemplate;

/** Changes the speed of one whole video and sends it to export. */
public class SpeedActivity extends FragmentActivityTemplate {
}
