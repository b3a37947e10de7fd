// Stand-in for the platform SDK's (com.obratix.android) Heepay pay parameters.
package com.obratix.android.model;

public class HeepayParams {
    private String version, agentId, agentBillId, agentBillTime;

    public String getVersion() { return version; }
    public void setVersion(String v) { version = v; }
    public String getAgentId() { return agentId; }
    public void setAgentId(String v) { agentId = v; }
    public String getAgentBillId() { return agentBillId; }
    public void setAgentBillId(String v) { agentBillId = v; }
    public String getAgentBillTime() { return agentBillTime; }
    public void setAgentBillTime(String v) { agentBillTime = v; }
}
