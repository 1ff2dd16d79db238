/*
 * Logging sink with five levels, each taking a tag and a message; error also has an overload that
 * takes a Throwable.
 */
package com.zalsaza.live.utils;

public interface ILog {

    public void verbose(String tag, String msg);

    public void debug(String tag, String msg);

    public void info(String tag, String msg);

    public void warn(String tag, String msg);

    public void error(String tag, String msg);

    public void error(String tag, String msg, Throwable tr);
}
