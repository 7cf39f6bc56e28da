/*
 * Maps each execution mode to a factory that builds a fresh action object; none of the three
 * factories reads its class argument.
 */
package com.netty.web.server.enums;

import com.netty.web.server.core.AsyncAction;
import com.netty.web.server.core.CustomAction;
import com.netty.web.server.core.SyncAction;
import com.netty.web.server.inter.INewObject;

/**
 * 执行模式
 *
 */
public enum ExecuteMode {
    /**
     * 同步执行
     */
    sync((clzss) -> {
        return new SyncAction();
    }),

    /**
     * 异步执行
     */
    async((clzss) -> {
        return new AsyncAction();
    }),

    custom((clzss) -> {
        return new CustomAction();
    });

    private INewObject<SyncAction> newer;

    ExecuteMode(INewObject<SyncAction> _newer) {
        this.newer = _newer;
    }

    /**
     * Calls the mode's factory with a null class, so every call returns a new action; AsyncAction
     * and CustomAction must be SyncAction subtypes to fit this field's type.
     */
    public SyncAction getAction() {
        return this.newer.newObject(null);
    }
}
