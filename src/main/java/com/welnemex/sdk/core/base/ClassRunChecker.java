/*
 * Checks whether the classes a feature depends on can be loaded, and remembers a success.
 * isClassRun turns Class objects into names and hands them to isClazzRun, which logs under the
 * simple class name taken from the given stack frame. After a check passes, later calls return
 * true at once while initialized is true. After init(false), every call repeats the lookup.
 */
package com.welnemex.sdk.core.base;

import android.text.TextUtils;

import com.black.tools.log.BlackLog;

public class ClassRunChecker {

    /**
     * Defaults to true, so a passed check is cached unless init(false) is called.
     */
    private boolean initialized = true;
    private boolean running = false;

    public void init() {
    }

    public void init(boolean b) {
        initialized = b;
    }

    public boolean isClassRun(StackTraceElement stackTraceElement, Class... clazzes) throws NoClassDefFoundError {

        if (clazzes == null) {
            // With no classes the name list is empty, so the check passes and sets running.
            return isClazzRun(stackTraceElement);
        }

        String[] paramArray = new String[clazzes.length];
        for (int i = 0; i < paramArray.length; i++) {
            paramArray[i] = clazzes[i].getName();
        }

        return isClazzRun(stackTraceElement, paramArray);
    }

    public boolean isClazzRun(StackTraceElement stackTraceElement, String... className) {

        String classname = stackTraceElement.getClassName();
        // Takes the text after the last dot, so "com.example.Foo" gives "Foo". A name with no dot
        // is kept whole because lastIndexOf returns -1.
        String simpleClassName = classname.substring(classname.lastIndexOf(".") + 1);
        String methodName = stackTraceElement.getMethodName();

        if (running && initialized) {// 已经检测运行成功了，或者注册运行成功
            BlackLog.showLogV(simpleClassName, simpleClassName + ".getInstance()." + methodName + "() Run Success!");
            return running;
        }

        // 任何一个依赖类找不到即视为不可运行
        for (String name : className) {
            // Null or empty names are skipped rather than treated as missing.
            if (!TextUtils.isEmpty(name)) {

                try {
                    Class.forName(name);
                    BlackLog.showLogV(simpleClassName, "Class.forName -> " + name + " is run");
                } catch (ClassNotFoundException e) {
                    BlackLog.showLogW(simpleClassName, "isPresent() -> Class.forName(" + name + ") is ClassNotFoundException");

                    BlackLog.showLogW(simpleClassName, "isClassRun -> " + simpleClassName + ".getInstance()." + methodName + "()");

                    // The first missing class ends the check with false and leaves running
                    // unchanged, so the next call checks again.
                    return false;
                }
            }
        }

        BlackLog.showLogD(simpleClassName, simpleClassName + ".getInstance()." + methodName + "() Run Success!");
        running = true;
        return true;
    }

}
