// Stand-in for org.xms.g.tasks.OnCompleteListener (adapter layer).
package org.xms.g.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
