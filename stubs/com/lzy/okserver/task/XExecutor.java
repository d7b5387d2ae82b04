// Stand-in for OkServer (com.lzy.okserver): holds only the all-tasks-ended listener; not the real library.
package com.lzy.okserver.task;

public class XExecutor {

    public interface OnAllTaskEndListener {
        void onAllTaskEnd();
    }
}
