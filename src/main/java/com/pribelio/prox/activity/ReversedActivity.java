package com.pribelio.prox.activity;

import mobi.alriro.lib.activity.FragmentActivityTemplate;

/** Reverses one whole video and sends it to export. */
public class ReversedActivity extends FragmentActivityTemplate {
}
