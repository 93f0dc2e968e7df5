/*
 * Carries one purchase order as public fields that callers fill in directly. orderId starts as ""
 * and moneyType as "USD"; every other field starts null. toString joins all seventeen fields into
 * one bracketed line for logging, printing "null" for any field never set.
 */
package com.welnemex.sdk.core.session;

public class IabOrderInfo {

    public String orderId = "";

    public String userId;

    public String money;

    /**
     * Default currency code, kept unless a caller assigns another.
     */
    public String moneyType = "USD";

    public String gameName;

    public String serverId;

    public String serverName;

    public String roleId;

    public String roleName;

    public String roleLevel;

    public String goodsId;

    public String goodsName;

    public String goodsDesc;

    public String productId;

    public String productName;

    public String cpTradeSn;

    public String extData;

    @Override
    public String toString() {
        return "IabOrderInfo [orderId=" + this.orderId + ", userId=" + this.userId + ", money=" + this.money + ", moneyType=" + this.moneyType
                + ", gameName=" + this.gameName + ", serverId=" + this.serverId + ", serverName=" + this.serverName
                + ", roleId=" + this.roleId + ", roleName=" + this.roleName + ", roleLevel=" + this.roleLevel
                + ", goodsId=" + this.goodsId + ", goodsName=" + this.goodsName + ", goodsDesc=" + this.goodsDesc
                + ", productId=" + this.productId + ", productName=" + this.productName + ", cpTradeSn=" + this.cpTradeSn
                + ", extData=" + this.extData + "]";
    }
}
