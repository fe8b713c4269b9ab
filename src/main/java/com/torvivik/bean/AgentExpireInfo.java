/*
 * Holds a temporary agent's term end and the server time of the reply, both in milliseconds and
 * both boxed, so either stays null when the reply omits it and must be checked before unboxing.
 */
package com.torvivik.bean;

/**
 * The term of a temporary agent: when it ends and the server's time of the reply (ms).
 */
public class AgentExpireInfo {
    private Long agentExpireTime;
    private Long currentTime;

    public Long getAgentExpireTime() {
        return agentExpireTime;
    }

    public void setAgentExpireTime(Long agentExpireTime) {
        this.agentExpireTime = agentExpireTime;
    }

    public Long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(Long currentTime) {
        this.currentTime = currentTime;
    }
}
