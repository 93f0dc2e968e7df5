package com.welnemex.sdk.frame.info;

import android.text.TextUtils;

/**
 * The order the game returns from SubmitCpTradeSnListener.
 */
public class OrderInfo {

    private final String amount;
    private final String currencyCode;
    private final String gameName;
    private final String serverId;
    private final String serverName;
    private final String roleId;
    private final String roleName;
    private final String roleLevel;
    private final String goodsId;
    private final String goodsName;
    private final String goodsDesc;
    private final String productId;
    private final String productName;
    private final String cpTradeSn;
    private final String extData;

    public OrderInfo(String amount, String currencyCode, String gameName, String serverId, String serverName, String roleId, String roleName, String roleLevel, String goodsId, String goodsName, String goodsDesc, String productId, String productName, String cpTradeSn, String extData) {
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.gameName = gameName;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.goodsId = goodsId;
        this.goodsName = goodsName;
        this.goodsDesc = goodsDesc;
        this.productId = productId;
        this.productName = productName;
        this.cpTradeSn = cpTradeSn;
        this.extData = extData;
    }

    /**
     * True when a field the order needs (amount, currency, server, role, goods, product, CP trade number) is empty.
     */
    public boolean isIncomplete() {
        return TextUtils.isEmpty(amount)
                || TextUtils.isEmpty(currencyCode)
                || TextUtils.isEmpty(serverId)
                || TextUtils.isEmpty(roleId)
                || TextUtils.isEmpty(goodsId)
                || TextUtils.isEmpty(productId)
                || TextUtils.isEmpty(cpTradeSn);
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getGameName() {
        return gameName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getCpTradeSn() {
        return cpTradeSn;
    }

    public String getExtData() {
        return extData;
    }

    @Override
    public String toString() {
        return "OrderInfo [amount=" + amount + ", currencyCode=" + currencyCode + ", gameName=" + gameName + ", serverId=" + serverId + ", serverName=" + serverName + ", roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel + ", goodsId=" + goodsId + ", goodsName=" + goodsName + ", goodsDesc=" + goodsDesc + ", productId=" + productId + ", productName=" + productName + ", cpTradeSn=" + cpTradeSn + ", extData=" + extData + "]";
    }
}
