/*
 * Holds one routed action, made of a target object, a ReflectASM MethodAccess with a method index,
 * parameter descriptors, a result converter, a timeout and filters, and runs it for each request.
 * executeAction must run on a ServiceThread. It initializes response and request, validates
 * parameters, starts the thread's timing, runs the filters in order, builds the arguments, invokes
 * the method and writes the converted result, and turns exceptions into error bodies. Its finally
 * block ends the thread's timing and releases both request and response on every path.
 * registerFilter keeps at most one filter per name, and only filters whose patterns match this
 * action's URL.
 */
package com.netty.web.server.core;

import com.esotericsoftware.reflectasm.MethodAccess;
import com.netty.web.action.result.VoidActionResult;
import com.netty.web.server.common.Consts;
import com.netty.web.server.domain.BaseParamInfo;
import com.netty.web.server.domain.EntityParamInfo;
import com.netty.web.server.domain.RequestParamInfo;
import com.netty.web.server.domain.ResponseParamInfo;
import com.netty.web.server.exception.RequestTimeoutException;
import com.netty.web.server.inter.IAction;
import com.netty.web.server.inter.IActionResult;
import com.netty.web.server.inter.IRequest;
import com.netty.web.server.inter.IRequestFilter;
import com.netty.web.server.inter.IResponse;
import com.netty.web.server.thread.ServiceThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 同步Action
 */
public class SyncAction implements IAction {
    protected Object target;// 执行体
    protected MethodAccess actionMethod;// 执行方法
    protected String methodName;// 方法名
    /**
     * Index passed to actionMethod.invoke; it selects the method by position rather than by
     * methodName.
     */
    protected int methodIndex;// 方法索引
    /**
     * One descriptor per target method parameter, in parameter order; each validates its input and
     * produces one argument.
     */
    protected BaseParamInfo[] paramInfo;
    protected Class<?> returnType;
    protected String actionUrl;
    /**
     * Converts the method's return value; a VoidActionResult skips conversion and only ends the
     * response if the method has not already done so.
     */
    protected IActionResult actionResult;
    /**
     * Applied to the service thread only when positive.
     */
    protected long timeout;
    /**
     * Filters run in list order, and the first rejection stops the chain.
     */
    protected List<IRequestFilter> filters = new ArrayList<IRequestFilter>();

    public BaseParamInfo[] getParamInfo() {
        return paramInfo;
    }

    public void setParamInfo(BaseParamInfo[] paramInfo) {
        this.paramInfo = paramInfo;
    }

    public MethodAccess getActionMethod() {
        return actionMethod;
    }

    public void setActionMethod(MethodAccess actionMethod) {
        this.actionMethod = actionMethod;
    }

    public int getMethodIndex() {
        return methodIndex;
    }

    public void setMethodIndex(int methodIndex) {
        this.methodIndex = methodIndex;
    }

    public Class<?> getReturnType() {
        return returnType;
    }

    public void setReturnType(Class<?> returnType) {
        this.returnType = returnType;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public Object getTarget() {
        return target;
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    public void setActionResult(IActionResult actionResult) {
        this.actionResult = actionResult;
    }

    public IActionResult getActionResult() {
        return this.actionResult;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public List<IRequestFilter> getFilters() {
        return filters;
    }

    @Override
    public void executeAction(final IRequest request, final IResponse response) {
        // The caller must be a ServiceThread; on any other thread the cast fails before the try
        // block.
        ServiceThread serviceThread = (ServiceThread) Thread.currentThread();
        try {
            response.init();
            request.init();

            Map<String, List<String>> parameterMap = request.getParameterMap();
            List<String> errors = new ArrayList<String>();

            // 验证参数
            for (int i = 0; i < paramInfo.length; i++) {
                paramInfo[i].validate(errors, parameterMap);
            }

            // Validation errors return before begin(), but the finally block still calls end() and
            // releases both objects.
            if (errors.size() > 0) {
                response.writeBody(WebContext.responseResult.validateResult(errors));
                response.flushAndEnd();
                return;
            }
            serviceThread.begin();
            // A non-positive timeout leaves the thread's own setting unchanged.
            if (timeout > 0) {
                serviceThread.setTimeout(timeout);
            }
            // 执行过滤器
            boolean isContinue = false;
            for (IRequestFilter filter : filters) {
                isContinue = filter.process(request, response);
                if (!isContinue) {
                    // The rejecting filter's returnError is written if present; otherwise the body
                    // is "<name> is fail".
                    if (filter.returnError() == null) {
                        response.writeBody(filter.name() + " is fail");
                    } else {
                        response.writeBody(filter.returnError());
                    }
                    response.flushAndEnd();
                    return;
                }
            }
            // 设置参数
            Object[] paramObjects = new Object[paramInfo.length];
            for (int i = 0; i < paramInfo.length; i++) {
                paramObjects[i] = paramInfo[i].getValue(parameterMap, request, response);
            }
            // 执行action
            Object result = actionMethod.invoke(target, methodIndex, paramObjects);
            // A void action may already have written and ended the response itself, so flushAndEnd
            // runs only if it has not.
            if (actionResult instanceof VoidActionResult) {
                // 没有返回值的需要服务器主动关闭的
                if (!response.end()) {
                    response.flushAndEnd();
                }
                return;
            }
            // 返回response
            response.writeBody(WebContext.responseResult.actionResult(actionResult.toResult(result)));
            response.flushAndEnd();
        } catch (Exception e1) {
            Exception ex = e1;
            // 异常类型1表示请求处理超时
            if (serviceThread.getExceptionType() == 1) {
                ex = new RequestTimeoutException("process request timeout!");
            }
            WebContext.exceptionCaught.process(ex, request);
            response.writeBody(WebContext.responseResult.exceptionResult(ex));
            response.flushAndEnd();
        } finally {
            // Runs on every path, including the validation and filter early returns.
            serviceThread.end();
            request.release();
            response.release();
        }
    }

    @Override
    public void registerFilter(IRequestFilter filter) {
        // Registering the same filter again, compared with equals, does nothing.
        if (filters.contains(filter)) {
            // 重复注册
            return;
        }
        // 匹配过滤器的地址规则
        if (filter.match(actionUrl)) {
            int insertIndex = -1;
            for (int i = 0; i < filters.size(); i++) {
                // A filter with the same name replaces the earlier one and keeps its position,
                // e.g. [auth, log] plus a new log gives [auth, newLog].
                if (Objects.equals(filters.get(i).name(), filter.name())) {
                    insertIndex = i;
                    break;
                }
            }
            if (insertIndex == -1) {
                // 添加到末尾
                filters.add(filter);
            } else {
                // 替换
                filters.set(insertIndex, filter);
            }
        }
    }

    // ============================================debug

    public String toString() {
        // Debug dump of the routing data, the parameter descriptors and the filter names.
        StringBuilder sb = new StringBuilder();
        sb.append("timeout:" + this.timeout + Consts.newLine);
        sb.append("actionUrl:" + this.actionUrl + Consts.newLine);
        sb.append("returnType:" + this.returnType + Consts.newLine);
        sb.append("methodName:" + this.methodName + Consts.newLine);
        sb.append("methodIndex:" + this.methodIndex + Consts.newLine);
        sb.append("(" + Consts.newLine);
        if (paramInfo != null) {
            for (BaseParamInfo param : paramInfo) {
                sb.append("aliasName:" + param.getAliasName() + ",");
                sb.append("paramName:" + param.getParamName() + ",");
                if (param instanceof RequestParamInfo) {
                    sb.append("type:request,");
                } else if (param instanceof ResponseParamInfo) {
                    sb.append("type:response,");
                } else {
                    sb.append("type:" + (param.getType() == null ? "null" : param.getType().getType()) + ",");
                }

                sb.append("defaultValue:" + (param.getDefaultValue() == null ? "null" : param.getDefaultValue()) + ",");
                sb.append("join:" + (param.getJoin() == null ? "null" : param.getJoin()) + Consts.newLine);

                if (param.getValidate() != null) {
                    sb.append("validate:" + param.getValidate());
                } else {
                    // An entity parameter without its own validate lists each field's name and
                    // validate rule, with no separators between fields.
                    if (param instanceof EntityParamInfo) {
                        for (BaseParamInfo fieldParam : param.getType().getFieldParamInfos()) {
                            if (fieldParam.getValidate() == null) {
                                sb.append(fieldParam.getParamName());
                            } else {
                                sb.append(fieldParam.getParamName() + ".validate:" + fieldParam.getValidate());
                            }
                        }
                    } else {
                        sb.append("validate:null");
                    }
                }
                sb.append(Consts.newLine);
            }

        }
        sb.append(")" + Consts.newLine);
        sb.append("filters:" + Consts.newLine);

        for (IRequestFilter filter : filters) {
            sb.append(filter.name());
        }
        sb.append(Consts.newLine);
        return sb.toString();
    }

}
