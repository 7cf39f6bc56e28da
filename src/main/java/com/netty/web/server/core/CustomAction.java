/*
 * Runs an action method without the base class's filters, timeout handling or result conversion:
 * it validates parameters, builds arguments and invokes the method, and writes a response itself
 * only for validation errors or exceptions. The invoked method's return value is ignored.
 */
package com.netty.web.server.core;

import com.netty.web.server.inter.IRequest;
import com.netty.web.server.inter.IResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomAction extends SyncAction {

    @Override
    public void executeAction(IRequest request, IResponse response) {
        request.init();
        response.init();
        // 验证参数
        Map<String, List<String>> parameterMap = request.getParameterMap();
        List<String> errors = new ArrayList<String>();
        for (int i = 0; i < paramInfo.length; i++) {
            paramInfo[i].validate(errors, parameterMap);
        }
        // Any validation error ends the request here with the collected messages, and both request
        // and response are released on this path.
        if (errors.size() > 0) {
            response.writeBody(WebContext.responseResult.validateResult(errors));
            response.flushAndEnd();
            request.release();
            response.release();
            return;
        }
        try {
            // 设置参数
            Object[] paramObjects = new Object[paramInfo.length];
            for (int i = 0; i < paramInfo.length; i++) {
                // Arguments follow paramInfo order, which must match the target method's parameter
                // order for the index-based invoke.
                paramObjects[i] = paramInfo[i].getValue(parameterMap, request, response);
            }
            // 执行action
            actionMethod.invoke(target, methodIndex, paramObjects);
        } catch (Exception ex) {
            // The exception goes to the global handler first, then is turned into an error body
            // for the client.
            WebContext.exceptionCaught.process(ex, request);
            response.writeBody(WebContext.responseResult.exceptionResult(ex));
            response.flushAndEnd();
            return;
        }
    }

}
