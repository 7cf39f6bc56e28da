/*
 * Picks which shared result writer held by WebContext will format an action's return value, based
 * on that value's class.
 */
package com.netty.web.server.enums;

import com.netty.web.server.core.WebContext;
import com.netty.web.server.inter.IActionResult;
import com.netty.web.server.inter.INewObject;

import java.math.BigDecimal;

/**
 * 返回值结果类型
 *
 */
public enum ResultType {
    /**
     * 自动判断结果类型
     */
    auto((clzss) -> {
        // Under auto, primitives, enums, String and BigDecimal go to the simple writer; anything
        // else, such as a List or a bean, goes to the object writer.
        if (clzss.isPrimitive() || clzss.isEnum() || clzss == String.class || clzss == BigDecimal.class) {
            return WebContext.simpleActionResult;
        } else {
            return WebContext.objectActionResult;
        }
    }),
    /**
     * 返回类型为JSON对象
     */
    object((clzss) -> {
        return WebContext.objectActionResult;
    }),
    /**
     * 简易返回类型
     */
    simple((clzss) -> {
        return WebContext.simpleActionResult;
    }),
    /**
     * 空类型
     */
    empty((clzss) -> {
        return WebContext.voidActionResult;
    });

    private INewObject<IActionResult> newer;

    ResultType(INewObject<IActionResult> _newer) {
        this.newer = _newer;
    }

    /**
     * Returns one of WebContext's shared instances, not a new one; only auto reads clzss, so the
     * other modes also accept null.
     */
    public IActionResult getActionResult(Class clzss) {
        return this.newer.newObject(clzss);
    }
}
