package com.pelvarex.tvhelper.wxapi;

/**
 * Only the type of HSPlugin's unused qqLogin field; the QQ login itself is in HSPlugin.
 */
public class QQLogin {
}
