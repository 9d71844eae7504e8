/*
 * Holds one row of the general kind in a list, carrying a transaction, history, product-stock or
 * recharge-history model; each model stays null until it is set.
 */
package HelperClass;

import ModelClass.HistoryModel;
import ModelClass.ProductStockModel;
import ModelClass.RechargeHistoryModel;
import ModelClass.TransactionModel;

public class GeneralItem extends ListItem {
    private TransactionModel transactionModel;
    private HistoryModel historyModel;
    private ProductStockModel productStockModel;
    private RechargeHistoryModel rechargeHistoryModel;

    public RechargeHistoryModel getRechargeHistoryModel() {
        return rechargeHistoryModel;
    }

    public void setRechargeHistoryModel(RechargeHistoryModel rechargeHistoryModel) {
        this.rechargeHistoryModel = rechargeHistoryModel;
    }

    public ProductStockModel getProductStockModel() {
        return productStockModel;
    }

    public void setProductStockModel(ProductStockModel productStockModel) {
        this.productStockModel = productStockModel;
    }

    public HistoryModel getHistoryModel() {
        return historyModel;
    }

    public void setHistoryModel(HistoryModel historyModel) {
        this.historyModel = historyModel;
    }

    public TransactionModel getTransactionModel() {
        return transactionModel;
    }

    public void setTransactionModel(TransactionModel transactionModel) {
        this.transactionModel = transactionModel;
    }

    /**
     * Fixed at TYPE_GENERAL (1), whichever models are set, so an adapter can tell these rows from
     * date and id rows.
     */
    @Override
    public int getType() {
        return TYPE_GENERAL;
    }
}
