package com.pribelio.prox.activity;

import mobi.alriro.lib.activity.FragmentActivityTemplate;

/** The editor: previews a project on its timeline, edits it, keeps it as a draft and sends it to export. */
public class VideoActivity extends FragmentActivityTemplate {
}
