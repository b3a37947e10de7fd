/*
 * Plain data holder for one purchase record: product id, purchase time, two transaction ids and a
 * promotion code id, with getters and setters and a multi-line toString for logging.
 */
package com.branetix.extramessage.bili.model;

public class PurchaseInfo {

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    /**
     * Stored as an int; the unit is not fixed by this class.
     */
    public int getPurchase_time() {
        return purchase_time;
    }

    public void setPurchase_time(int purchase_time) {
        this.purchase_time = purchase_time;
    }

    public String getTransaction_id() {
        return transaction_id;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public String getAppstore_transaction_id() {
        return appstore_transaction_id;
    }

    public void setAppstore_transaction_id(String appstore_transaction_id) {
        this.appstore_transaction_id = appstore_transaction_id;
    }

    public String getPromotion_code_id() {
        return promotion_code_id;
    }

    public void setPromotion_code_id(String promotion_code_id) {
        this.promotion_code_id = promotion_code_id;
    }

    private String product_id;

    private int purchase_time;

    private String transaction_id;

    private String appstore_transaction_id;

    private String promotion_code_id;

    @Override
    public String toString() {
        // Breaks the line and indents after product_id, then ends each record with newline, tab,
        // newline, so several records concatenated in a log appear as separate indented blocks.
        return "PurchaseInfo{" +
                "product_id='" + product_id + '\'' +
                ", \n\t\t\t\t\t\t" +
                "purchase_time=" + purchase_time +
                ", transaction_id='" + transaction_id + '\'' +
                ", appstore_transaction_id='" + appstore_transaction_id + '\'' +
                ", promotion_code_id='" + promotion_code_id + '\'' +
                '}' +
                "\n\t\n" ;
    }
}
