/*
 * Tracks a group of sent messages and reports their combined outcome to an IAsyncCallBack. Callers
 * add messages, set successLimit, and call reponse as message states change. Each call recounts
 * all messages and fires success once successes reach the limit, or fail once every message is
 * settled short of it. It also fires finish whenever all messages are settled.
 */
package com.netty.socket.domain;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AsyncTransactionSession {
    public AsyncTransactionSession(IAsyncCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * This flag guards the success and fail callbacks, so at most one of them fires per session,
     * even when reponse runs concurrently.
     */
    private AtomicBoolean finish = new AtomicBoolean(false);
    private IAsyncCallBack callBack;
    private List<Message> messages = new ArrayList<>();
    private int status = TransactionSession.RUNNING;
    private long timeout = Long.MAX_VALUE;
    /**
     * Defaults to 0, so without setSuccessLimit the first reponse call reports success, even with
     * no messages.
     */
    private int successLimit;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public int getSuccessLimit() {
        return successLimit;
    }

    public void setSuccessLimit(int successLimit) {
        this.successLimit = successLimit;
    }

    public void addMessage(Message message) {
        messages.add(message);
    }

    public List<Message> getMessages() {
        return messages;
    }

    public void reponse() {
        int successCount = 0;
        int failCount = 0;
        for (Message msg : messages) {
            if (msg.success()) {
                successCount++;
            } else if (msg.fail()) {
                failCount++;
            }
        }
        if (!finish.get()) {
            if (successCount >= successLimit) {
                status = TransactionSession.SUCCESS;
                if (finish.compareAndSet(false, true) && callBack != null) {
                    callBack.success(this);
                }
            } else if ((successCount + failCount) == messages.size()) {
                status = TransactionSession.FAIL;
                if (finish.compareAndSet(false, true) && callBack != null) {
                    callBack.fail(this);
                }
            }
        }
        // Finish is not guarded by the flag, so it fires on every reponse call made after all
        // messages are settled. For example, with a limit of 2 out of 3 messages, success fires at
        // the second success and finish fires once the third settles.
        if ((successCount + failCount) == messages.size() && callBack != null) {
            callBack.finish(this);
        }
    }


    public boolean success() {
        if (status == TransactionSession.SUCCESS) {
            return true;
        }
        return false;
    }

    /**
     * Collects every message not in success state, so pending messages are returned alongside
     * failed ones.
     */
    public List<Message> getFailMessageList() {
        List<Message> returnList = new ArrayList<>();
        for (Message msg : this.messages) {
            if (!msg.success()) {
                returnList.add(msg);
            }
        }
        return returnList;
    }

}
