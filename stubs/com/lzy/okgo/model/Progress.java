// Stand-in for okgo's model.Progress (com.lzy.okgo), not served here: how far a download has come.
package com.lzy.okgo.model;

public class Progress {
    /** Done part from 0 to 1. */
    public float fraction;
}
