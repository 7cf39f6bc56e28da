/*
 * Runs a WebSocket delivery check. If the message is still in the client's wait list and
 * unconfirmed, the task resends it with the next attempt number. Past the limit, it drops the
 * message from the list and runs its fail callback.
 */
package com.netty.socket.domain;

import com.netty.websocket.WebSocketClient;

public class MessageTask implements Runnable { 
	private Message message =null;
	WebSocketClient socketClient = null;
	private int retryCount ;
	public MessageTask(Message _message,WebSocketClient _socketClient,int _retryCount) {
		message = _message;
		socketClient = _socketClient;
		retryCount = _retryCount;
	}
    @Override  
    public void run() {  
    	Message msg =  socketClient.getWaitConfirmMsg(message.getMessageId());
    	// No entry means the message is no longer awaited, so there is nothing to do.
    	if(msg == null){
    		return;
    	}
    	if(msg.getState()<Message.SUCCESS){//未收到回执，进行重试
    		// The attempt counter comes from this task; the limit comes from the original message.
    		if(retryCount < message.retryCount){
    			socketClient.send(message, retryCount+1);
    		}else{
    			socketClient.removeWaitConfirmMsg(message.getMessageId());
    			if(msg.getFailAction() != null){
    				try {
    					msg.getFailAction().exec(msg,socketClient);
					} catch (Exception e) {
						e.printStackTrace();
					}
    			}
    			System.err.println("send msg fail:"+msg.messageId);
    		}
    	}
    }  
}
