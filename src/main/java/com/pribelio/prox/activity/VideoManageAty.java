package com.pribelio.prox.activity;

import mobi.alriro.lib.activity.FragmentActivityTemplate;

/** The media picker that Home's Start and Studio open, told apart by gallery_type_key. */
public class VideoManageAty extends FragmentActivityTemplate {
}
