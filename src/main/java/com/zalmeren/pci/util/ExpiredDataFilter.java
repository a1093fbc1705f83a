/*
 * File filter that accepts files whose last modification is at least the given interval, in
 * milliseconds, in the past.
 */
package com.zalmeren.pci.util;

import java.io.File;
import java.io.FileFilter;

/**
 * 根据文件写入的时间确认其是否超过了预期的时间
 */
public class ExpiredDataFilter implements FileFilter {
    /**
     * 过期时间长度，即以File对象的最后修改时间为基准0时刻，时间间隔达到该值且已经过去则视为到期时间
     */
    private long _expiredInterval;

    /**
     * 构造函数，指定以File对象的最后修改时间离现在已经历的时间达到生存时间，
     * 以便超期，并返回true
     */
    public ExpiredDataFilter(long expiredInterval) {
        _expiredInterval = expiredInterval;
    }

    /**
     * 判断是否过期，判断的标准即以最后一次修改时间+接收到的生存时间间隔，和系统当前时间进行对比看其是否超过该生存时间即可
     */
    @Override
    public boolean accept(File file) {
        long currentTime = System.currentTimeMillis();
        long lastModified = file.lastModified();

        // With interval 60000 and lastModified 1000, a file is accepted once now reaches 61000; a
        // missing file reports 0.
        return (lastModified + _expiredInterval) <= currentTime;
    }
}
