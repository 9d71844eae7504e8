# Stand-in for the app's backend: a small working replacement, written from the app's callers
# (see ../../../shared/notes/backend.md, 7.J J7). This file computes report/fetch_report.php from
# the stored transactions, line items and expense items, and keeps a daily snapshot of balances
# and stock value (taken after every write) for the balance fields of past periods.
import datetime
import json

from store import fmt, fnum

KEYS = ('report_type report_date report_sales report_sales_vat report_sales_discount '
        'report_sales_transport report_sales_labour report_sales_paid_amount report_sales_margin '
        'report_sales_return report_sales_return_vat report_sales_return_discount '
        'report_sales_return_transport report_sales_return_labour report_sales_return_paid_amount '
        'report_sales_return_margin report_purchase report_purchase_bonus report_purchase_discount '
        'report_purchase_paid_amount report_purchase_return report_purchase_return_bonus '
        'report_purchase_return_discount report_purchase_return_paid_amount report_reject '
        'report_cr_payment report_sr_payment report_lr_payment report_er_payment report_cp_payment '
        'report_sp_payment report_lp_payment report_ep_payment report_cr_interest report_sr_interest '
        'report_lr_interest report_er_interest report_cp_interest report_sp_interest report_lp_interest '
        'report_ep_interest report_exp_breakfast report_exp_travel report_exp_transport '
        'report_exp_labour_bill report_exp_donation report_exp_stationery report_exp_electricity_bill '
        'report_exp_store_rent report_exp_others report_salary report_stock_tp report_stock_mrp '
        'report_c_debts report_s_debts report_l_debts report_e_debts report_c_owed report_s_owed '
        'report_l_owed report_e_owed report_user_balance report_bank_balance '
        'report_others_balance').split()
SNAP_KEYS = KEYS[51:]

# expense labels the app's own report recognises (ReportCustom); other labels are not counted
EXP = {'Breakfast': 'breakfast', '\u09a8\u09be\u09b8\u09cd\u09a4\u09be': 'breakfast',
       'Travels': 'travel', '\u09af\u09be\u09a4\u09be\u09df\u09be\u09a4': 'travel',
       'Transport': 'transport', '\u09aa\u09b0\u09bf\u09ac\u09b9\u09a8': 'transport',
       'Labour bill': 'labour_bill', '\u09b2\u09c7\u09ac\u09be\u09b0 \u09ac\u09bf\u09b2': 'labour_bill',
       'Donations': 'donation', '\u0985\u09a8\u09c1\u09a6\u09be\u09a8': 'donation',
       'Electricity bill': 'electricity_bill',
       '\u09ac\u09bf\u09a6\u09cd\u09af\u09c1\u09ce \u09ac\u09bf\u09b2': 'electricity_bill',
       'Stationery': 'stationery', '\u09b7\u09cd\u099f\u09c7\u09b6\u09a8\u09be\u09b0\u09c0': 'stationery',
       'Store rent': 'store_rent', '\u09a6\u09cb\u0995\u09be\u09a8 \u09ad\u09be\u09a1\u09bc\u09be': 'store_rent',
       'Others': 'others', '\u0985\u09a8\u09cd\u09af\u09be\u09a8\u09cd\u09af': 'others'}
TPREFIX = {'Sales': 'sales', 'SalesReturn': 'sales_return', 'Purchase': 'purchase',
           'PurchaseReturn': 'purchase_return'}
PAY = {'CR_Payment': 'cr', 'SR_Payment': 'sr', 'LR_Payment': 'lr', 'ER_Payment': 'er',
       'CP_Payment': 'cp', 'SP_Payment': 'sp', 'LP_Payment': 'lp', 'EP_Payment': 'ep'}


def snapshot(ctx, A):
    s = dict.fromkeys(SNAP_KEYS, 0.0)
    for p in ctx.q('SELECT product_stock, product_tp, product_mrp FROM product WHERE _agent_id=? AND _deleted=0', (A,)):
        s['report_stock_tp'] += fnum(p['product_stock']) * fnum(p['product_tp'])
        s['report_stock_mrp'] += fnum(p['product_stock']) * fnum(p['product_mrp'])
    parties = [('c', r['b']) for r in ctx.q("SELECT csl_balance b FROM csl WHERE _agent_id=? AND _deleted=0 AND csl_type='customer'", (A,))]
    parties += [('s', r['b']) for r in ctx.q("SELECT csl_balance b FROM csl WHERE _agent_id=? AND _deleted=0 AND csl_type='supplier'", (A,))]
    parties += [('l', r['b']) for r in ctx.q("SELECT csl_balance b FROM csl WHERE _agent_id=? AND _deleted=0 AND csl_type='lender'", (A,))]
    parties += [('e', r['b']) for r in ctx.q('SELECT employee_balance b FROM employee WHERE _agent_id=? AND _deleted=0', (A,))]
    for k, b in parties:
        b = fnum(b)
        if k in ('c', 'e'):
            s['report_%s_%s' % (k, 'debts' if b < 0 else 'owed')] += b
        else:
            s['report_%s_%s' % (k, 'debts' if b > 0 else 'owed')] += b
    s['report_user_balance'] = sum(fnum(r['b']) for r in ctx.q(
        'SELECT user_balance b FROM app_user WHERE _agent_id=? AND _deleted=0', (A,)))
    s['report_bank_balance'] = sum(fnum(r['b']) for r in ctx.q(
        'SELECT bank_account_balance b FROM bank_account WHERE _agent_id=? AND _deleted=0', (A,)))
    a = ctx.get('agent', A)
    s['report_others_balance'] = fnum(a['agent_others_balance']) if a is not None else 0.0
    return s


def take_snapshot(ctx, A):
    today = datetime.date.today().isoformat()
    ctx.db.execute('INSERT OR REPLACE INTO report_snapshot (_agent_id, date, data) VALUES (?,?,?)',
                   (A, today, json.dumps(snapshot(ctx, A))))


def _periods(kind, created):
    today = datetime.date.today()
    out = []
    if kind == '0':
        start = max(created, today - datetime.timedelta(days=30))
        d = start
        while d <= today:
            out.append((d.isoformat(), d.isoformat(), d.isoformat()))
            d += datetime.timedelta(days=1)
    elif kind == '1':
        y, m = today.year, today.month
        for _ in range(12):
            first = datetime.date(y, m, 1)
            if first < created.replace(day=1):
                break
            nxt = datetime.date(y + (m == 12), m % 12 + 1, 1)
            out.append(('%04d-%02d' % (y, m), first.isoformat(),
                        (nxt - datetime.timedelta(days=1)).isoformat()))
            y, m = (y, m - 1) if m > 1 else (y - 1, 12)
        out.reverse()
    else:
        for y in range(created.year, today.year + 1):
            out.append((str(y), '%d-01-01' % y, '%d-12-31' % y))
    return out


def fetch_report(ctx, P):
    from handlers import agent_of, aid
    a = agent_of(ctx, P)
    A = aid(a)
    kind = (P.get('type') or '0').strip()
    try:
        created = datetime.date.fromisoformat((a['agent_created_at'] or '')[:10])
    except ValueError:
        created = datetime.date.today()
    periods = _periods(kind, created)
    if not periods:
        return []
    lo, hi = periods[0][1], periods[-1][2]
    trans = ctx.q('SELECT * FROM transactions WHERE _agent_id=? AND substr(trans_date_time,1,10) BETWEEN ? AND ?',
                  (A, lo, hi))
    by_id = {str(t['trans_id']): t for t in trans}
    psh = ctx.q('SELECT p.*, substr(t.trans_date_time,1,10) d FROM psh p JOIN transactions t '
                'ON t.trans_id=CAST(p.psh_trans_id AS INTEGER) WHERE t._agent_id=? AND '
                'substr(t.trans_date_time,1,10) BETWEEN ? AND ?', (A, lo, hi))
    exp = ctx.q('SELECT e.*, substr(t.trans_date_time,1,10) d FROM expense e JOIN transactions t '
                'ON t.trans_id=CAST(e.exp_trans_id AS INTEGER) WHERE t._agent_id=? AND '
                'substr(t.trans_date_time,1,10) BETWEEN ? AND ?', (A, lo, hi))
    snaps = ctx.q('SELECT date, data FROM report_snapshot WHERE _agent_id=? ORDER BY date', (A,))
    today = datetime.date.today().isoformat()
    current = snapshot(ctx, A)
    out = []
    for label, start, end in periods:
        r = dict.fromkeys(KEYS, 0.0)
        for t in by_id.values():
            if not start <= (t['trans_date_time'] or '')[:10] <= end:
                continue
            tt = t['trans_type']
            if tt in TPREFIX:
                pre = 'report_' + TPREFIX[tt]
                for col in ('discount', 'paid_amount') + (('vat', 'transport', 'labour') if tt.startswith('Sales') else ()):
                    r['%s_%s' % (pre, col)] += fnum(t['trans_' + col])
            elif tt in PAY:
                r['report_%s_payment' % PAY[tt]] += fnum(t['trans_paid_amount'])
                r['report_%s_interest' % PAY[tt]] += fnum(t['trans_interest'])
            elif tt == 'Salary':
                r['report_salary'] += fnum(t['trans_paid_amount'])
        for p in psh:
            if not start <= p['d'] <= end:
                continue
            pt, v = p['psh_type'], fnum(p['psh_product_value'])
            q, b, tp = fnum(p['psh_product_quantity']), fnum(p['psh_product_quantity_bonus']), fnum(p['psh_product_tp'])
            if pt == 'Reject':
                r['report_reject'] += v
            elif pt in TPREFIX:
                pre = 'report_' + TPREFIX[pt]
                r[pre] += v
                if pt in ('Sales', 'SalesReturn'):
                    r[pre + '_margin'] += v - q * tp
                else:
                    r[pre + '_bonus'] += b * tp
        for e in exp:
            if start <= e['d'] <= end and e['exp_item'] in EXP:
                r['report_exp_' + EXP[e['exp_item']]] += fnum(e['exp_amount'])
        if start <= today <= end:
            snap = current
        else:
            snap = None
            for s in snaps:
                if s['date'] <= end:
                    snap = json.loads(s['data'])
            snap = snap or {}
        for k in SNAP_KEYS:
            r[k] = snap.get(k, 0.0)
        row = {k: fmt(v) for k, v in r.items()}
        row['report_type'], row['report_date'] = kind, label
        out.append(row)
    return out
