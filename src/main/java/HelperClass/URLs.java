/*
 * Holds the backend's endpoint addresses as public static string constants, so callers pass these
 * names instead of writing addresses inline. Most are built by appending a relative script path to
 * one private root, grouped by feature folder. A few are absolute and sit outside that root. Each
 * one is a compile-time constant, so Java inlines its text into every class that reads it, and a
 * change here only reaches those classes once they are recompiled.
 */
package HelperClass;

public class URLs {

    /**
     * Private, so other classes never see the root alone and only use the composed constants
     * below. It ends with a slash, so every relative path appended to it starts without one;
     * adding a leading slash to a path would double the separator.
     */
    private static final String ROOT_URL = "https://app-backend.example/mt_all/hishaab12/";
    /**
     * Absolute rather than built on the root, and its host form differs from the root's, so
     * changing the root leaves it alone. It ends with a slash, so it reads as a directory prefix
     * rather than a script.
     */
    public static final String CSL_IMAGE_URL = "https://www.app-backend.example/mt_all/images/hishaab/csl/";

    /**
     * Agent, lookup, verification and account-settings endpoints. For example, root plus
     * "agent/agent_info.php" gives the root followed directly by that path.
     */
    public static final String AGENT_INFO = ROOT_URL + "agent/agent_info.php";
    public static final String FETCH_UPAZILA = ROOT_URL + "others/fetch_upazila.php";
    public static final String FETCH_DISTRICT = ROOT_URL + "others/fetch_district.php";
    public static final String FETCH_USER_MANUAL_LINK = ROOT_URL + "others/fetch_user_manual_link.php";
    public static final String FETCH_REFERENCE = ROOT_URL + "others/fetch_reference.php";
    public static final String USE_REFERENCE = ROOT_URL + "others/use_reference.php";
    public static final String UPDATE_PSH = ROOT_URL + "others/update_psh.php";
    public static final String CHECK_NUMBER = ROOT_URL + "others/check_number.php";
    public static final String SUBMIT_SMS = ROOT_URL + "others/submit_sms.php";
    public static final String CHECK_OTP = ROOT_URL + "others/check_otp.php";
    public static final String REGISTRATION = ROOT_URL + "agent/registration.php";
    public static final String CHANGE_PASSWORD = ROOT_URL + "user/change_password.php";
    public static final String ADD_USER = ROOT_URL + "user/add_user.php";
    public static final String DELETE_USER = ROOT_URL + "user/delete_user.php";
    public static final String EDIT_USER = ROOT_URL + "user/edit_user.php";
    public static final String UPDATE_USER_PRINTER = ROOT_URL + "user/update_user_printer.php";
    public static final String FETCH_USER = ROOT_URL + "user/fetch_user.php";
    public static final String CHANGE_USER_STATUS = ROOT_URL + "user/change_status.php";
    public static final String UPDATE_AGENT = ROOT_URL + "agent/update_agent.php";
    public static final String BUY_VALIDITY = ROOT_URL + "agent/buy_validity.php";
    public static final String UPDATE_AGENT_SMS = ROOT_URL + "agent/update_agent_sms.php";
    public static final String UPDATE_AGENT_SMS_SENDER = ROOT_URL + "agent/update_agent_sms_sender.php";
    public static final String CHECK_UPDATES = ROOT_URL + "others/check_updates.php";
    public static final String UPDATE_TRANS_SMS = ROOT_URL + "others/update_trans_sms.php";
    public static final String RECHARGE_HISTORY = ROOT_URL + "others/recharge_history.php";
    /**
     * This and the next constant are absolute addresses outside the root folder, so they do not
     * follow changes to the root.
     */
    public static final String BKASH_URL = "https://app-backend.example/bKash/payment.php";
    /**
     * Unlike the root-based constants, this script sits one level above the root's folder.
     */
    public static final String SMS_URL = "https://app-backend.example/mt_all/send_sms_h2.php";
    public static final String RESTORE = ROOT_URL + "others/restore.php";

    /**
     * Deposit and withdrawal transaction endpoints, all under the transactions folder.
     */
    public static final String SUBMIT_DW = ROOT_URL + "transactions/submit_dw.php";
    public static final String FETCH_TRANSACTIONS = ROOT_URL + "transactions/fetch_transactions.php";
    public static final String UPDATE_TRANSACTIONS = ROOT_URL + "transactions/update_transactions.php";
    public static final String DELETE_DW = ROOT_URL + "transactions/delete_dw.php";

    /**
     * Create, edit, query, statement and delete endpoints for the "csl" folder; image updates go
     * through their own script.
     */
    public static final String SUBMIT_CSL = ROOT_URL + "csl/submit_csl.php";
    public static final String EDIT_CSL = ROOT_URL + "csl/edit_csl.php";
    public static final String UPDATE_CSL = ROOT_URL + "csl/update_csl.php";
    public static final String UPDATE_CSL_IMAGE = ROOT_URL + "csl/update_csl_image.php";
    public static final String FETCH_CSL = ROOT_URL + "csl/fetch_csl.php";
    public static final String FETCH_CSL_TRANS = ROOT_URL + "csl/fetch_csl_trans.php";
    public static final String FETCH_CSL_STATEMENT = ROOT_URL + "csl/fetch_csl_statement.php";
    public static final String FETCH_CUSTOMER = ROOT_URL + "csl/fetch_customer.php";
    public static final String FETCH_SUPPLIER = ROOT_URL + "csl/fetch_supplier.php";
    public static final String FETCH_LENDER = ROOT_URL + "csl/fetch_lender.php";
    public static final String DELETE_CSL = ROOT_URL + "csl/delete_csl.php";

    /**
     * Product catalogue endpoints, with separate scripts for ledger queries, rate updates and
     * status changes.
     */
    public static final String ADD_PRODUCT = ROOT_URL + "product/add_product.php";
    public static final String FETCH_PRODUCT = ROOT_URL + "product/fetch_product.php";
    public static final String FETCH_PRODUCT_LEDGER = ROOT_URL + "product/fetch_product_ledger.php";
    public static final String EDIT_PRODUCT = ROOT_URL + "product/edit_product.php";
    public static final String UPDATE_PRODUCT = ROOT_URL + "product/update_product.php";
    public static final String UPDATE_PRODUCT_RATE = ROOT_URL + "product/update_product_rate.php";
    public static final String CHANGE_PRODUCT_STATUS = ROOT_URL + "product/change_status.php";
    public static final String DELETE_PRODUCT = ROOT_URL + "product/delete_product.php";

    /**
     * History endpoints, including one for submitting history collected while offline.
     */
    public static final String SUBMIT_OFFLINE_HISTORY = ROOT_URL + "history/submit_offline_history.php";
    public static final String UPDATE_HISTORY = ROOT_URL + "history/update_history.php";
    public static final String FETCH_HISTORY = ROOT_URL + "history/fetch_history.php";

    public static final String FETCH_REPORT = ROOT_URL + "report/fetch_report.php";
    /**
     * Unlike its neighbours, this script sits directly under the root with no feature folder.
     */
    public static final String FETCH_SUGGESTIONS = ROOT_URL + "fetch_suggestions.php";

    /**
     * Bank account endpoints. The extra space before the path has no effect on the resulting
     * string.
     */
    public static final String ADD_BANK_ACCOUNT = ROOT_URL +  "bankAccount/add_bank_account.php";
    public static final String FETCH_BANK_ACCOUNT = ROOT_URL + "bankAccount/fetch_bank_account.php";
    public static final String EDIT_BANK_ACCOUNT = ROOT_URL + "bankAccount/edit_bank_account.php";
    public static final String UPDATE_BANK_ACCOUNT = ROOT_URL + "bankAccount/update_bank_account.php";
    public static final String DELETE_BANK_ACCOUNT = ROOT_URL + "bankAccount/delete_bank_account.php";

    /**
     * Owner transaction endpoints. The submit path points at the script name ending in "2", which
     * is the one callers reach.
     */
    public static final String SUBMIT_OWNER_TRANSACTION = ROOT_URL + "ownerTransaction/submit_owner_transaction2.php";
    public static final String DELETE_OWNER_TRANSACTION = ROOT_URL + "ownerTransaction/delete_owner_transaction.php";


    /**
     * Expense endpoints, with a separate fetch for expense items and for expense entries.
     */
    public static final String FETCH_EXPENSES_ITEM = ROOT_URL + "expenses/fetch_expenses_item.php";
    public static final String FETCH_EXPENSES = ROOT_URL + "expenses/fetch_expenses.php";
    public static final String SUBMIT_EXPENSES = ROOT_URL + "expenses/submit_expenses.php";
    public static final String UPDATE_EXPENSES = ROOT_URL + "expenses/update_expenses.php";
    public static final String DELETE_EXPENSES = ROOT_URL + "expenses/delete_expenses.php";


    public static final String FETCH_EMPLOYEE = ROOT_URL + "employee/fetch_employee.php";
    public static final String SUBMIT_EMPLOYEE = ROOT_URL + "employee/submit_employee.php";
    public static final String EDIT_EMPLOYEE = ROOT_URL + "employee/edit_employee.php";
    public static final String UPDATE_EMPLOYEE = ROOT_URL + "employee/update_employee.php";
    public static final String CHANGE_EMPLOYEE_STATUS = ROOT_URL + "employee/change_employee_status.php";
    public static final String DELETE_EMPLOYEE = ROOT_URL + "employee/delete_employee.php";

    /**
     * Salary endpoints share the employee folder with the employee records above.
     */
    public static final String SUBMIT_SALARY = ROOT_URL + "employee/submit_salary.php";
    public static final String UPDATE_SALARY = ROOT_URL + "employee/update_salary.php";
    public static final String DELETE_SALARY = ROOT_URL + "employee/delete_salary.php";


    /**
     * Endpoints for the "tbc" folder, following the same submit, fetch, edit, update and delete
     * pattern as the other feature groups.
     */
    public static final String SUBMIT_TBC = ROOT_URL + "tbc/submit_tbc.php";
    public static final String FETCH_TBC = ROOT_URL + "tbc/fetch_tbc.php";
    public static final String EDIT_TBC = ROOT_URL + "tbc/edit_tbc.php";
    public static final String UPDATE_TBC = ROOT_URL + "tbc/update_tbc.php";
    public static final String DELETE_TBC = ROOT_URL + "tbc/delete_tbc.php";

    /**
     * Login is kept apart from the other user-folder constants but resolves under the same user
     * folder.
     */
    public static final String USER_LOGIN = ROOT_URL + "user/login.php";

    public static final String SUBMIT_SSPPR = ROOT_URL + "ssppr/submit_ssppr.php";
    public static final String DELETE_SSPPR = ROOT_URL + "ssppr/delete_ssppr.php";

    /**
     * Fund transfer endpoints: sending, cancelling a send, receiving, updating and fetching
     * transfers.
     */
    public static final String SEND_MONEY = ROOT_URL + "fundTransfer/send_money.php";
    public static final String UPDATE_FUND_TRANSFER = ROOT_URL + "fundTransfer/update_fund_transfer.php";
    public static final String CANCEL_SEND_MONEY = ROOT_URL + "fundTransfer/cancel_send_money.php";
    public static final String RECEIVE_MONEY = ROOT_URL + "fundTransfer/receive_money.php";
    public static final String FETCH_FUND_TRANSFER = ROOT_URL + "fundTransfer/fetch_fund_transfer.php";


    /**
     * Absolute address under an admin folder, independent of the root, so app metadata can be
     * fetched without depending on the root's folder.
     */
    public static final String APP_INFO = "https://app-backend.example/mt_all/admin/app_info/app_info.php";

    /**
     * Payment endpoints, covering only submit and delete.
     */
    public static final String SUBMIT_PAYMENT = ROOT_URL + "payment/submit_payment.php";
    public static final String DELETE_PAYMENT = ROOT_URL + "payment/delete_payment.php";
}
