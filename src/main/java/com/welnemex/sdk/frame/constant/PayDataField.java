package com.welnemex.sdk.frame.constant;

/** Keys of the pay result JSON. */
public interface PayDataField {
    String PAY_TYPE = "pay_type";
    String CP_TRADE_SN = "cp_trade_sn";
    String EXT_DATA = "ext_data";
    String THIRD_GOODS_ID = "third_goods_id";
    String GOODS_ID = "goods_id";
}
