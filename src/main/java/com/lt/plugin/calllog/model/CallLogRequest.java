package com.lt.plugin.calllog.model;

/**
 * 通话记录请求参数
 */
public class CallLogRequest {

    /** 起始行 */
    public int from;

    /** 是否需要检查权限 */
    public boolean _perm;
}
