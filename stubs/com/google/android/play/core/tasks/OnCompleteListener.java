// Stand-in for Play Core 1.x tasks (not rebuilt): task listener.
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
