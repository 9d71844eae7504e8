package HelperClass;
import ModelClass.CSLModel;
import ModelClass.FundTransferModel;
import ModelClass.ItemModel;
import ModelClass.ProductModel;
import ModelClass.TransactionModel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Every table keeps two ids per row: a local one (id_*) and a server one (*_id). A server id of
 * "0" means the row exists only on this device, so lookups fall back to the local id.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

	public void addCSLList(CSLModel cslModel) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("csl_id", cslModel.getCsl_id());
		values.put("csl_type", cslModel.getType());
		values.put("csl_code", cslModel.getCode());
		values.put("csl_name", cslModel.getName());
		values.put("csl_address", cslModel.getAddress());
		values.put("csl_mobile", cslModel.getMobile());
		values.put("csl_discount", cslModel.getDiscount());
		values.put("csl_balance", cslModel.getBalance());
		values.put("csl_sms", cslModel.getSms());
		values.put("csl_status", cslModel.getStatus());
		values.put("csl_image", cslModel.getImage());
		values.put("csl_by", cslModel.getBy());
		values.put("csl_by_bn", cslModel.getBy_bn());
		values.put("csl_updated_at", cslModel.getUpdated_at());
		db.insert("tbl_csl", null, values);
		db.close();
	}
	/**
	 * "All_Offline" returns only rows with a server id of "0". "All" returns every row. Any other
	 * value is taken as a csl_type and sorted by name, ignoring case. A null type throws.
	 */
	public List<CSLModel> fetchCslList(String type) {
		List<CSLModel> CSLModelList = new ArrayList<>();
		SQLiteDatabase db = this.getWritableDatabase();
		String query;
		String[] args = null;
		if (type.equals("All_Offline")) {
			query = "SELECT * FROM tbl_csl WHERE csl_id = '0'";
		}else if (type.equals("All")) {
			query = "SELECT * FROM tbl_csl";
		}else {
			query = "SELECT * FROM tbl_csl WHERE csl_type = ? ORDER BY csl_name COLLATE NOCASE";
			args = new String[]{type};
		}
		Cursor cursor = db.rawQuery(query, args);
		if (cursor.moveToFirst()) {
			do {
				CSLModel Customer = new CSLModel();
				Customer.setId_csl(cursor.getString(cursor.getColumnIndex("id_csl")));
				Customer.setCsl_id(cursor.getString(cursor.getColumnIndex("csl_id")));
				Customer.setType(cursor.getString(cursor.getColumnIndex("csl_type")));
				Customer.setCode(cursor.getString(cursor.getColumnIndex("csl_code")));
				Customer.setName(cursor.getString(cursor.getColumnIndex("csl_name")));
				Customer.setAddress(cursor.getString(cursor.getColumnIndex("csl_address")));
				Customer.setMobile(cursor.getString(cursor.getColumnIndex("csl_mobile")));
				Customer.setDiscount(cursor.getString(cursor.getColumnIndex("csl_discount")));
				Customer.setBalance(cursor.getString(cursor.getColumnIndex("csl_balance")));
				Customer.setInitialBalance(cursor.getString(cursor.getColumnIndex("csl_initial_balance")));
				Customer.setSms(cursor.getString(cursor.getColumnIndex("csl_sms")));
				Customer.setStatus(cursor.getString(cursor.getColumnIndex("csl_status")));
				Customer.setImage(cursor.getString(cursor.getColumnIndex("csl_image")));
				Customer.setBy(cursor.getString(cursor.getColumnIndex("csl_by")));
				Customer.setBy_bn(cursor.getString(cursor.getColumnIndex("csl_by_bn")));
				Customer.setUpdated_at(cursor.getString(cursor.getColumnIndex("csl_updated_at")));
				CSLModelList.add(Customer);
			} while (cursor.moveToNext());
		}
		return CSLModelList;
	}
	/**
	 * Maps employees into CSLModel so they can go into the same lists. The type is always
	 * "employee", mobile is always empty, and sms is always "0".
	 */
	public List<CSLModel> fetchEmployeeAsCslList() {
		List<CSLModel> CSLModelList = new ArrayList<>();
		SQLiteDatabase db = this.getWritableDatabase();
		String query = "SELECT * FROM tbl_employee";
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				CSLModel Customer = new CSLModel();
				Customer.setId_csl(cursor.getString(cursor.getColumnIndex("id_employee")));
				Customer.setCsl_id(cursor.getString(cursor.getColumnIndex("employee_id")));
				Customer.setType("employee");
				Customer.setCode(cursor.getString(cursor.getColumnIndex("employee_code")));
				Customer.setName(cursor.getString(cursor.getColumnIndex("employee_name")));
				// the designation is shown in the address field
				Customer.setAddress(cursor.getString(cursor.getColumnIndex("employee_designation")));
				Customer.setMobile("");
				Customer.setSms("0");
				Customer.setBalance(cursor.getString(cursor.getColumnIndex("employee_balance")));
				Customer.setInitialBalance(cursor.getString(cursor.getColumnIndex("employee_initial_balance")));
				CSLModelList.add(Customer);
			} while (cursor.moveToNext());
		}
		return CSLModelList;
	}
	/**
	 * Returns true when no transaction matches, that is, when no row has this id in trans_id_for
	 * together with a trans_for_id of "0".
	 */
	public Boolean isCslUsed(String csl_id) {
		String where = " WHERE trans_id_for = ? AND trans_for_id = ?";
		SQLiteDatabase db = this.getWritableDatabase();
		String query = "SELECT * FROM tbl_transaction" + where;
		Cursor cursor = db.rawQuery(query, new String[]{csl_id, "0"});
		return cursor.getCount() == 0;
	}
	/**
	 * Returns true when at least one stock history row matches: this id in psh_id_product together
	 * with a psh_product_id of "0".
	 */
	public Boolean isProductUsed(String product_id) {
		String where = " WHERE psh_id_product = ? AND psh_product_id = ?";
		SQLiteDatabase db = this.getWritableDatabase();
		String query = "SELECT * FROM tbl_product_stock_history" + where;
		Cursor cursor = db.rawQuery(query, new String[]{product_id, "0"});
		return cursor.getCount() > 0;
	}
	/**
	 * Uses the same query and the same true-when-none result as isCslUsed.
	 */
	public Boolean isEmployeeUsed(String csl_id) {
		String where = " WHERE trans_id_for = ? AND trans_for_id = ?";
		SQLiteDatabase db = this.getWritableDatabase();
		String query = "SELECT * FROM tbl_transaction" + where;
		Cursor cursor = db.rawQuery(query, new String[]{csl_id, "0"});
		return cursor.getCount() == 0;
	}
	public void addFundHistoryList(FundTransferModel fundTransferModel) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("fund_id", fundTransferModel.getId());
		values.put("fund_sender_id", fundTransferModel.getSender_id());
		values.put("fund_sender", fundTransferModel.getSender());
		values.put("fund_sender_bn", fundTransferModel.getSender_bn());
		values.put("fund_receiver_id", fundTransferModel.getReceiver_id());
		values.put("fund_receiver", fundTransferModel.getReceiver());
		values.put("fund_receiver_bn", fundTransferModel.getReceiver_bn());
		values.put("fund_amount", fundTransferModel.getAmount());
		values.put("fund_send_time", fundTransferModel.getSend_time());
		values.put("fund_receive_time", fundTransferModel.getReceive_time());
		db.insert("tbl_fund_transfer", null, values);
		db.close();
	}
	public List<FundTransferModel> fetchFundHistoryList(String mainUserId, String userCategory) {
		List<FundTransferModel> fundTransferModel = new ArrayList<>();
		SQLiteDatabase db = this.getWritableDatabase();
		String query;
		String[] args = null;
		// A "user" sees only transfers they sent or received. Any other category sees every
		// transfer. The newest receive time comes first.
		if ( userCategory.equals("user")) {
			query = "SELECT * FROM tbl_fund_transfer WHERE " +
				"fund_sender_id = ? OR fund_receiver_id = ? ORDER BY fund_receive_time DESC";
			args = new String[]{mainUserId, mainUserId};
		} else {
			query = "SELECT * FROM tbl_fund_transfer ORDER BY fund_receive_time DESC";
		}
		Cursor cursor = db.rawQuery(query, args);
		if (cursor.moveToFirst()) {
			do {
				FundTransferModel fundTransferModelTemp = new FundTransferModel();
				fundTransferModelTemp.setSender_id(cursor.getString(cursor.getColumnIndex("fund_sender_id")));
				fundTransferModelTemp.setSender(cursor.getString(cursor.getColumnIndex("fund_sender")));
				fundTransferModelTemp.setSender_bn(cursor.getString(cursor.getColumnIndex("fund_sender_bn")));
				fundTransferModelTemp.setReceiver_id(cursor.getString(cursor.getColumnIndex("fund_receiver_id")));
				fundTransferModelTemp.setReceiver(cursor.getString(cursor.getColumnIndex("fund_receiver")));
				fundTransferModelTemp.setReceiver_bn(cursor.getString(cursor.getColumnIndex("fund_receiver_bn")));
				fundTransferModelTemp.setAmount(cursor.getString(cursor.getColumnIndex("fund_amount")));
				fundTransferModelTemp.setSend_time(cursor.getString(cursor.getColumnIndex("fund_send_time")));
				fundTransferModelTemp.setReceive_time(cursor.getString(cursor.getColumnIndex("fund_receive_time")));
				fundTransferModel.add(fundTransferModelTemp);
			} while (cursor.moveToNext());
		}
		return fundTransferModel;
	}
	public void addTransactionList(TransactionModel transactionModel) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("trans_id", transactionModel.getTrans_id());
		values.put("trans_type", transactionModel.getTrans_type());
		values.put("trans_date_time", transactionModel.getTrans_date_time());
		values.put("trans_code", transactionModel.getTrans_code());
		values.put("trans_by_id", transactionModel.getTrans_by_id());
		values.put("trans_by_name", transactionModel.getTrans_by_name());
		values.put("trans_by_name_bn", transactionModel.getTrans_by_name_bn());
		values.put("trans_by_balance", transactionModel.getTrans_by_balance());
		values.put("trans_payment_type", transactionModel.getTrans_payment_type());
		values.put("trans_bank_account_id", transactionModel.getTrans_bank_account_id());
		values.put("trans_bank_account_name", transactionModel.getTrans_bank_account_name());
		values.put("trans_bank_balance", transactionModel.getTrans_bank_balance());
		values.put("trans_others_balance", transactionModel.getTrans_others_balance());
		values.put("trans_others_specify", transactionModel.getTrans_others_specify());
		// Rows stored through this method always have trans_id_for "0", so the counterparty is
		// referenced only by its server id in trans_for_id.
		values.put("trans_id_for", "0");
		values.put("trans_for_id", transactionModel.getTrans_for_id());
		values.put("trans_for_code", transactionModel.getTrans_for_code());
		values.put("trans_for_name", transactionModel.getTrans_for_name());
		values.put("trans_for_address", transactionModel.getTrans_for_address());
		values.put("trans_for_mobile", transactionModel.getTrans_for_mobile());
		values.put("trans_for_balance_old", transactionModel.getTrans_for_balance_old());
		values.put("trans_for_balance_new", transactionModel.getTrans_for_balance_new());
		values.put("trans_sub_total", transactionModel.getTrans_sub_total());
		values.put("trans_vat", transactionModel.getTrans_vat());
		values.put("trans_discount", transactionModel.getTrans_discount());
		values.put("trans_transport", transactionModel.getTrans_transport());
		values.put("trans_labour", transactionModel.getTrans_labour());
		values.put("trans_interest", transactionModel.getTrans_interest());
		values.put("trans_total", transactionModel.getTrans_total());
		values.put("trans_paid_amount", transactionModel.getTrans_paid_amount());
		values.put("trans_note", transactionModel.getTrans_note());
		values.put("trans_sms", transactionModel.getTrans_sms());
		values.put("trans_created_at", transactionModel.getTrans_created_at());
		values.put("trans_unique", transactionModel.getTrans_unique());
		db.insert("tbl_transaction", null, values);
		db.close();
	}
	public void addSSPPR (
			String transType,
			List<ItemModel> itemList,
			String trans_by_id,
			String trans_by_name,
			String trans_by_name_bn,
			String trans_by_balance,
			String trans_id_for,
			String trans_for_id,
			String trans_for_code,
			String trans_for_name,
			String trans_for_address,
			String trans_for_mobile,
			String trans_for_balance_old,
			String trans_for_balance_new,
			String trans_sub_total,
			String trans_vat,
			String trans_transport,
			String trans_labour,
			String trans_discount,
			String trans_total,
			String trans_paid_amount,
			String trans_payment_type,
			String trans_bank_account_id,
			String trans_bank_account_name,
			String trans_bank_balance,
			String trans_others_balance,
			String trans_others_specify,
			String trans_note,
			String trans_sms,
			String trans_date_time
	) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// A trans_id and trans_code of "0" mark a transaction created on this device that has no
		// server id yet.
		values.put("trans_id", "0");
		values.put("trans_type", transType);
		values.put("trans_date_time", trans_date_time);
		values.put("trans_code", "0");
		values.put("trans_by_id", trans_by_id);
		values.put("trans_by_name", trans_by_name);
		values.put("trans_by_name_bn", trans_by_name_bn);
		values.put("trans_by_balance", trans_by_balance);
		values.put("trans_payment_type", trans_payment_type);
		values.put("trans_bank_account_id", trans_bank_account_id);
		values.put("trans_bank_account_name", trans_bank_account_name);
		values.put("trans_bank_balance", trans_bank_balance);
		values.put("trans_others_balance", trans_others_balance);
		values.put("trans_others_specify", trans_others_specify);
		values.put("trans_id_for", trans_id_for);
		values.put("trans_for_id", trans_for_id);
		values.put("trans_for_code", trans_for_code);
		values.put("trans_for_name", trans_for_name);
		values.put("trans_for_address", trans_for_address);
		values.put("trans_for_mobile", trans_for_mobile);
		values.put("trans_for_balance_old", trans_for_balance_old);
		values.put("trans_for_balance_new", trans_for_balance_new);
		values.put("trans_sub_total", trans_sub_total);
		values.put("trans_vat", trans_vat);
		values.put("trans_discount", trans_discount);
		values.put("trans_transport", trans_transport);
		values.put("trans_labour", trans_labour);
		values.put("trans_interest", "0");
		values.put("trans_total", trans_total);
		values.put("trans_paid_amount", trans_paid_amount);
		values.put("trans_note", trans_note);
		values.put("trans_sms", trans_sms);
		values.put("trans_created_at", trans_date_time);
		// The unique key is trans_date_time, then "+", then the user's id. For example, user 17
		// gives "<date_time>+17". Two entries by the same user with the same trans_date_time
		// string produce the same value.
		values.put("trans_unique", trans_date_time + "+" + trans_by_id);
		// insert returns the new local row id, or -1 on failure. That id links each item's stock
		// history row to this transaction.
		long lastTransId = db.insert("tbl_transaction", null, values);
		// For each item, the history row is written first, then the product's stock is set to the
		// item's precomputed new stock. This is an absolute value, not a delta.
		for (int i = 0; i < itemList.size(); i++) {
			addPshItem(transType, itemList.get(i), lastTransId, trans_id_for, trans_for_id, trans_date_time);
			updateProductStock(itemList.get(i).getId_item(),itemList.get(i).getItem_id(), itemList.get(i).getItem_new_stock());
			// a purchase at a new rate becomes the product's trade price
			if ((transType.equals("Purchase") | transType.equals("PurchaseReturn")) && Double.parseDouble(itemList.get(i).getItem_tp()) != Double.parseDouble(itemList.get(i).getItem_rate())) {
				SQLiteDatabase dbUp = this.getWritableDatabase();
				ContentValues table = new ContentValues();
				table.put("product_tp", itemList.get(i).getItem_rate());
				table.put("product_status", "3");
				dbUp.update("tbl_product", table, "id_product = ?", new String[]{itemList.get(i).getId_item()});
				dbUp.close();
			}
		}
		db.close();
	}
	/**
	 * A Reject has no party and no payment, so every party, payment and amount column except the
	 * total is written as "0" or empty.
	 */
	public void addReject(
			List<ItemModel> itemList,
			String trans_by_id,
			String trans_by_name,
			String trans_by_name_bn,
			String trans_total,
			String trans_note,
			String trans_date_time
	) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("trans_id", "0");
		values.put("trans_type", "Reject");
		values.put("trans_date_time", trans_date_time);
		values.put("trans_code", "0");
		values.put("trans_by_id", trans_by_id);
		values.put("trans_by_name", trans_by_name);
		values.put("trans_by_name_bn", trans_by_name_bn);
		values.put("trans_by_balance", "0");
		values.put("trans_payment_type", "");
		values.put("trans_bank_account_id", "0");
		values.put("trans_bank_account_name", "");
		values.put("trans_bank_balance", "0");
		values.put("trans_others_balance", "0");
		values.put("trans_others_specify", "");
		values.put("trans_id_for", "0");
		values.put("trans_for_id", "0");
		values.put("trans_for_code", "0");
		values.put("trans_for_name", "");
		values.put("trans_for_address", "");
		values.put("trans_for_mobile", "0");
		values.put("trans_for_balance_old", "0");
		values.put("trans_for_balance_new", "0");
		values.put("trans_sub_total", "0");
		values.put("trans_vat", "0");
		values.put("trans_discount", "0");
		values.put("trans_transport", "0");
		values.put("trans_labour", "0");
		values.put("trans_interest", "0");
		values.put("trans_total", trans_total);
		values.put("trans_paid_amount", "0");
		values.put("trans_note", trans_note);
		values.put("trans_created_at", trans_date_time);
		values.put("trans_unique", trans_date_time + "+" + trans_by_id);
		long lastTransId = db.insert("tbl_transaction", null, values);
		for (int i = 0; i < itemList.size(); i++) {
			// Items are recorded with "0" for both party ids, which matches the transaction row
			// above.
			addPshItem("Reject", itemList.get(i), lastTransId, "0", "0", trans_date_time);
			updateProductStock(itemList.get(i).getId_item(), itemList.get(i).getItem_id(), itemList.get(i).getItem_new_stock());
		}
		db.close();
	}
	/**
	 * Sets stock to an absolute value. The product is found by its local id when its server id is
	 * "0", otherwise by its server id.
	 */
	public void updateProductStock(
			String psh_id_product,
			String psh_product_id,
			String item_new_stock) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("product_stock", item_new_stock);
		if (psh_product_id.equals("0")) {
			db.update("tbl_product", values, "id_product= ?", new String[]{psh_id_product});
		} else {
			db.update("tbl_product", values, "product_id= ?", new String[]{psh_product_id});
		}
	}
	/**
	 * Shifts the stored running stock of every history row recorded after the given transaction by
	 * the same amount. For Reject, Sales and PurchaseReturn the later balances rise by stock; for
	 * every other type they fall. For example, with a stored 50 and a stock of 5, Sales gives 55
	 * and Purchase gives 45. If no later row exists, nothing changes.
	 */
	public void updateProductLedger(
			String transType,
			String trans_unique_id,
			String trans_id,
			String psh_id_product,
			String psh_product_id, double stock
	) {
		double monthlyStockUpdateBalance;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor;
		ContentValues values = new ContentValues();
		// stock history rows after the given transaction, by local or server ids
		if (trans_id.equals("0")) {
			if (psh_product_id.equals("0")) {
				String query = "SELECT * FROM tbl_product_stock_history WHERE psh_id_product" +
						" = ? AND psh_id_trans > ?";
				cursor = db.rawQuery(query, new String[]{psh_id_product, trans_unique_id});
			} else {
				String query = "SELECT * FROM tbl_product_stock_history WHERE psh_product_id" +
						" = ? AND psh_id_trans > ?";
				cursor = db.rawQuery(query, new String[]{psh_product_id, trans_unique_id});
			}
		} else {
			if (psh_product_id.equals("0")) {
				String query = "SELECT * FROM tbl_product_stock_history WHERE psh_id_product" +
						" = ? AND psh_trans_id > ?";
				cursor = db.rawQuery(query, new String[]{psh_id_product, trans_id});
			} else {
				String query = "SELECT * FROM tbl_product_stock_history WHERE psh_product_id" +
						" = ? AND psh_trans_id > ?";
				cursor = db.rawQuery(query, new String[]{psh_product_id, trans_id});
			}
		}
		if (cursor.moveToFirst()) {
			do {
				String pshIdTrans = cursor.getString(cursor.getColumnIndex("psh_id_trans"));
				String pshTransId = cursor.getString(cursor.getColumnIndex("psh_trans_id"));
				String oldStock = cursor.getString(cursor.getColumnIndex("psh_product_new_stock"));
				switch (transType) {
					case "Reject":
					case "Sales":
					case "PurchaseReturn":
						monthlyStockUpdateBalance = Double.parseDouble(oldStock) + stock;
						break;
					default:
						monthlyStockUpdateBalance = Double.parseDouble(oldStock) - stock;
						break;
				}
				String newStock = String.valueOf(monthlyStockUpdateBalance);
				values.put("psh_product_new_stock", newStock);
				// Each row is written back by its server trans id if it has one, else by its local
				// one, following the same "0" convention.
				if (pshTransId.equals("0")) {
					db.update("tbl_product_stock_history", values, "psh_id_trans= ?", new String[]{pshIdTrans});
				} else {
					db.update("tbl_product_stock_history", values, "psh_trans_id= ?", new String[]{pshTransId});
				}
			} while (cursor.moveToNext());
		}
	}
	/**
	 * The product is matched by server product_id only, so a row whose product_id is "0" is found
	 * only if "0" is the value passed in.
	 */
	public void changeProductStatus(String product_id, String status) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("product_status", status);
		db.update("tbl_product", values, "product_id= ?", new String[]{product_id});
	}
	/**
	 * Recomputes product_rate for every product from the transaction type. Purchase-like types use
	 * tp. Sales-like types use mrp less the percentage: an mrp of 200 at 5 gives 190, and a
	 * percentage of 0 gives the mrp. Any other type sets the rate to 0.0.
	 */
	public void addProductRate(String productType, double percentage) {
		List<ProductModel> productRateList = new ArrayList<>();

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		String query = "SELECT * FROM tbl_product";
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				ProductModel product = new ProductModel();
				product.setId_product(cursor.getString(cursor.getColumnIndex("id_product")));
				product.setProduct_id(cursor.getString(cursor.getColumnIndex("product_id")));
				product.setTp(cursor.getString(cursor.getColumnIndex("product_tp")));
				product.setMrp(cursor.getString(cursor.getColumnIndex("product_mrp")));
				productRateList.add(product);
			} while (cursor.moveToNext());
		}
		// Each product is updated by its local id. A null or non-numeric tp or mrp throws partway
		// through, and products already updated keep their new rate.
		for (int i = 0; i < productRateList.size(); i++) {
			double rate;
			switch (productType) {
				case "Reject":
				case "PurchaseReturn":
				case "Purchase":
					rate = Double.parseDouble(productRateList.get(i).getTp());
					break;
				case "SalesReturn":
				case "Sales":
					double mrp = Double.parseDouble(productRateList.get(i).getMrp());
					rate = mrp - ((mrp * percentage) * 0.01);
					break;
				default:
					rate = 0.0;
					break;
			}
			values.put("product_rate", String.valueOf(rate));
			db.update("tbl_product", values, "id_product= ?", new String[]{productRateList.get(i).getId_product()});
		}
	}
}
