# Stand-in for the app's backend: a small working replacement, written from the app's callers
# (see ../../../shared/notes/backend.md, section 3.3). This file is its ledger engine: posting a
# transaction moves the party balance (customer/supplier/lender or employee), the payment account
# (the acting user's cash, a bank account, the shop's "others" account, or cash<->bank for
# Deposit/Withdraw) and product stock, stores the running balances in the row, and deleting one
# applies the inverse and shifts the running balances of later rows, as the app does locally.
from store import Fail, fmt, fnum, now_text

# party balance change from (T total, P paid, S sub total, D discount)
PARTY = {
    'Sales': lambda T, P, S, D: T - P, 'SalesReturn': lambda T, P, S, D: -T + P,
    'Purchase': lambda T, P, S, D: T - P, 'PurchaseReturn': lambda T, P, S, D: -T + P,
}
for _t in ('CR_Payment', 'SP_Payment', 'LP_Payment', 'ER_Payment'):
    PARTY[_t] = lambda T, P, S, D: -S - D
for _t in ('CP_Payment', 'SR_Payment', 'LR_Payment', 'EP_Payment'):
    PARTY[_t] = lambda T, P, S, D: S + D

# sign of the paid amount on the payment account
ACCOUNT = {'Sales': 1, 'SalesReturn': -1, 'Purchase': -1, 'PurchaseReturn': 1, 'Reject': 0,
           'CR_Payment': 1, 'ER_Payment': 1, 'SR_Payment': 1, 'LR_Payment': 1,
           'CP_Payment': -1, 'EP_Payment': -1, 'SP_Payment': -1, 'LP_Payment': -1,
           'Expenses': -1, 'Salary': -1, 'OP_Payment': -1, 'OR_Payment': 1,
           'sendMoney': -1, 'receiveMoney': 1}
STOCK = {'Sales': -1, 'SalesReturn': 1, 'Purchase': 1, 'PurchaseReturn': -1, 'Reject': -1}
CSL_KIND = {'Sales': 'customer', 'SalesReturn': 'customer', 'Purchase': 'supplier',
            'PurchaseReturn': 'supplier', 'CR_Payment': 'customer', 'CP_Payment': 'customer',
            'SR_Payment': 'supplier', 'SP_Payment': 'supplier', 'LR_Payment': 'lender',
            'LP_Payment': 'lender'}
SSPPR = ('Sales', 'SalesReturn', 'Purchase', 'PurchaseReturn', 'Reject')
PAYMENTS = tuple(t for t in CSL_KIND if t.endswith('_Payment')) + ('ER_Payment', 'EP_Payment')


def party_entity(ttype):
    """'csl' / 'employee' / None: which table trans_for_id points into for this type."""
    if ttype in CSL_KIND or ttype.split('_', 1)[-1] in ('customer', 'supplier', 'lender') \
            and ttype.split('_', 1)[0] in ('add', 'update'):
        return 'csl'
    if ttype in ('ER_Payment', 'EP_Payment'):
        return 'employee'
    return None


def _types_of(entity):
    if entity == 'csl':
        return list(CSL_KIND) + ['%s_%s' % (a, k) for a in ('add', 'update')
                                 for k in ('customer', 'supplier', 'lender')]
    return ['ER_Payment', 'EP_Payment']


def account_effects(ttype, pay, P):
    """(cash delta, bank delta, others delta) of a transaction."""
    if pay == 'dw' or ttype in ('Deposit', 'Withdraw'):
        s = -1 if ttype == 'Deposit' else 1
        return s * P, -s * P, 0.0
    amt = ACCOUNT.get(ttype, 0) * P
    if pay == 'cash':
        return amt, 0.0, 0.0
    if pay == 'bank':
        return 0.0, amt, 0.0
    if pay == 'others':
        return 0.0, 0.0, amt
    return 0.0, 0.0, 0.0


def next_code(ctx, agent_id, ttype):
    r = ctx.q1('SELECT MAX(CAST(trans_code AS INTEGER)) m FROM transactions '
               'WHERE _agent_id=? AND trans_type=?', (int(agent_id), ttype))
    return str((r['m'] or 0) + 1)


def find_unique(ctx, agent_id, ttype, unique):
    return ctx.q1('SELECT * FROM transactions WHERE _agent_id=? AND trans_type=? AND trans_unique=?',
                  (int(agent_id), ttype, unique))


def _user(ctx, agent_id, user_id):
    u = ctx.get('user', user_id, agent_id)
    if u is None:
        raise Fail()
    return u


def post(ctx, agent_id, t, items=None, unique=None):
    """Store one transaction `t` (dict of the app's trans_* fields) with its psh `items`.
    Returns (row, created). A transaction already stored with the same type and unique key is
    returned as it is (retried push)."""
    ttype = t.get('trans_type', '')
    by_id = str(t.get('trans_by_id', '0')).strip()
    date_time = t.get('trans_date_time') or now_text()
    unique = unique or t.get('trans_unique') or '%s+%s' % (date_time, by_id)
    old = find_unique(ctx, agent_id, ttype, unique)
    if old is not None:
        return old, False
    agent = ctx.get('agent', agent_id)
    user = _user(ctx, agent_id, by_id)
    T, P = fnum(t.get('trans_total')), fnum(t.get('trans_paid_amount'))
    S, D = fnum(t.get('trans_sub_total')), fnum(t.get('trans_discount'))
    pay = t.get('trans_payment_type', '')
    row = {k: v for k, v in t.items() if k.startswith('trans_')}
    row.update(trans_type=ttype, trans_date_time=date_time, trans_unique=unique, trans_sms='0',
               trans_created_at=date_time, trans_code=next_code(ctx, agent_id, ttype),
               trans_payment_type=pay)
    # party
    pe, for_id = party_entity(ttype), str(t.get('trans_for_id', '0')).strip() or '0'
    if ttype in PARTY:
        delta = PARTY[ttype](T, P, S, D)
        if pe and for_id != '0':
            bal_key = 'csl_balance' if pe == 'csl' else 'employee_balance'
            p = ctx.get(pe, for_id, agent_id)
            if p is None:
                raise Fail()
            before = fnum(p[bal_key])
            ctx.update(pe, for_id, agent_id, {bal_key: fmt(before + delta)})
            row['trans_for_code'] = p['csl_code'] if pe == 'csl' else p['employee_code']
        else:
            before = 0.0
        row['trans_for_balance_old'], row['trans_for_balance_new'] = fmt(before), fmt(before + delta)
    # payment account
    cash, bank, others = account_effects(ttype, pay, P)
    ub = fnum(user['user_balance']) + cash
    if cash:
        ctx.update('user', by_id, agent_id, {'user_balance': fmt(ub)})
    row['trans_by_balance'] = fmt(ub)
    row['trans_bank_balance'] = '0'
    if pay in ('bank', 'dw'):
        bid = str(t.get('trans_bank_account_id', '0')).strip()
        b = ctx.get('bank', bid, agent_id)
        if b is None:
            raise Fail()
        bb = fnum(b['bank_account_balance']) + bank
        if bank:
            ctx.update('bank', bid, agent_id, {'bank_account_balance': fmt(bb)})
        row['trans_bank_balance'] = fmt(bb)
        row['trans_bank_account_name'] = row.get('trans_bank_account_name') or b['bank_account_name']
    ob = fnum(agent['agent_others_balance']) + others
    if others:
        ctx.update('agent', agent_id, agent_id, {'agent_others_balance': fmt(ob)})
    row['trans_others_balance'] = fmt(ob)
    trans_id = ctx.insert('trans', agent_id, row)
    # stock
    for it in items or []:
        add_psh(ctx, agent_id, trans_id, ttype, for_id, date_time, it)
    return ctx.get('trans', trans_id), True


def add_psh(ctx, agent_id, trans_id, ttype, for_id, date_time, it, absolute=None):
    """One line item; moves the product stock (or sets it when `absolute` is given)."""
    pid = str(it.get('psh_product_id', '0')).strip()
    p = ctx.get('product', pid, agent_id)
    if p is None:
        raise Fail()
    q, b = fnum(it.get('psh_product_quantity')), fnum(it.get('psh_product_quantity_bonus'))
    stock = absolute if absolute is not None else fnum(p['product_stock']) + STOCK.get(ttype, 0) * (q + b)
    ctx.update('product', pid, agent_id, {'product_stock': fmt(stock)})
    f = {k: it.get(k) for k in ('psh_product_name', 'psh_product_code', 'psh_product_type',
                                'psh_product_brand', 'psh_product_category', 'psh_product_unit',
                                'psh_product_tp', 'psh_product_value', 'psh_product_quantity',
                                'psh_product_quantity_bonus')}
    for k, pk in (('psh_product_name', 'product_name'), ('psh_product_code', 'product_code'),
                  ('psh_product_type', 'product_type'), ('psh_product_brand', 'product_brand'),
                  ('psh_product_category', 'product_category'),
                  ('psh_product_unit', 'product_unit'), ('psh_product_tp', 'product_tp')):
        if f[k] is None:
            f[k] = p[pk]
    if f['psh_product_value'] is None:
        f['psh_product_value'] = fmt(fnum(f['psh_product_tp']) * q)
    f.update(psh_trans_id=str(trans_id), psh_for_id=for_id or '0', psh_type=ttype,
             psh_product_id=pid, psh_product_new_stock=fmt(stock), psh_date_time=date_time,
             psh_created_at=date_time)
    ctx.insert('psh', agent_id, f)


def _shift(ctx, agent_id, sql_where, args, cols, delta, name='trans'):
    if not delta:
        return
    table = 'transactions' if name == 'trans' else 'psh'
    idk = 'trans_id' if name == 'trans' else '_psh_id'
    for r in ctx.q('SELECT * FROM %s WHERE _agent_id=? AND %s' % (table, sql_where),
                   [int(agent_id)] + list(args)):
        ctx.update(name, r[idk], agent_id, {c: fmt(fnum(r[c]) - delta) for c in cols})


def reverse(ctx, agent_id, trans_id, types):
    """Delete a stored transaction of one of `types`, undoing its effects. False if not found."""
    t = ctx.get('trans', trans_id, agent_id)
    if t is None or t['trans_type'] not in types:
        return False
    tid, ttype = int(t['trans_id']), t['trans_type']
    pe, for_id = party_entity(ttype), t['trans_for_id'] or '0'
    if pe and for_id != '0':
        delta = fnum(t['trans_for_balance_new']) - fnum(t['trans_for_balance_old'])
        bal_key = 'csl_balance' if pe == 'csl' else 'employee_balance'
        p = ctx.get(pe, for_id, agent_id)
        if p is not None:
            ctx.update(pe, for_id, agent_id, {bal_key: fmt(fnum(p[bal_key]) - delta)})
        types_in = _types_of(pe)
        _shift(ctx, agent_id, 'trans_id>? AND trans_for_id=? AND trans_type IN (%s)'
               % ','.join('?' * len(types_in)), [tid, for_id] + types_in,
               ['trans_for_balance_old', 'trans_for_balance_new'], delta)
    cash, bank, others = account_effects(ttype, t['trans_payment_type'], fnum(t['trans_paid_amount']))
    by_id = t['trans_by_id']
    if cash:
        u = ctx.get('user', by_id, agent_id)
        if u is not None:
            ctx.update('user', by_id, agent_id, {'user_balance': fmt(fnum(u['user_balance']) - cash)})
        _shift(ctx, agent_id, 'trans_id>? AND trans_by_id=?', [tid, by_id], ['trans_by_balance'], cash)
    if bank:
        bid = t['trans_bank_account_id']
        b = ctx.get('bank', bid, agent_id)
        if b is not None:
            ctx.update('bank', bid, agent_id,
                       {'bank_account_balance': fmt(fnum(b['bank_account_balance']) - bank)})
        _shift(ctx, agent_id, "trans_id>? AND trans_bank_account_id=? AND trans_payment_type IN "
               "('bank','dw')", [tid, bid], ['trans_bank_balance'], bank)
    if others:
        a = ctx.get('agent', agent_id)
        ctx.update('agent', agent_id, agent_id,
                   {'agent_others_balance': fmt(fnum(a['agent_others_balance']) - others)})
        _shift(ctx, agent_id, 'trans_id>?', [tid], ['trans_others_balance'], others)
    items = ctx.q('SELECT * FROM psh WHERE psh_trans_id=?', (str(tid),))
    for it in items:
        sd = STOCK.get(ttype, 0) * (fnum(it['psh_product_quantity']) + fnum(it['psh_product_quantity_bonus']))
        pid = it['psh_product_id']
        p = ctx.get('product', pid, agent_id)
        if p is not None and sd:
            ctx.update('product', pid, agent_id, {'product_stock': fmt(fnum(p['product_stock']) - sd)})
        _shift(ctx, agent_id, 'psh_product_id=? AND CAST(psh_trans_id AS INTEGER)>?', [pid, tid],
               ['psh_product_new_stock'], sd, name='psh')
    ctx.db.execute('DELETE FROM transactions WHERE trans_id=?', (tid,))
    ctx.log_deletion(agent_id, 'transactions', tid)
    if items:
        ctx.db.execute('DELETE FROM psh WHERE psh_trans_id=?', (str(tid),))
        ctx.log_deletion(agent_id, 'psh', tid)
    if ttype == 'Expenses':
        ctx.db.execute('DELETE FROM expense WHERE exp_trans_id=?', (str(tid),))
        ctx.log_deletion(agent_id, 'expenses', tid)
    if ttype == 'Salary':
        ctx.db.execute('DELETE FROM salary WHERE salary_trans_id=?', (str(tid),))
        ctx.log_deletion(agent_id, 'salary', tid)
    return True


def server_row(ctx, agent_id, fields):
    """A ledger row the server itself makes (opening/edited balances, stock rows, fund
    transfers): balances already applied by the caller, running balances read as they are."""
    agent = ctx.get('agent', agent_id)
    by = ctx.get('user', fields.get('trans_by_id', '0'))
    now = now_text()
    f = {'trans_date_time': now, 'trans_created_at': now, 'trans_sms': '0',
         'trans_code': next_code(ctx, agent_id, fields['trans_type']),
         'trans_by_balance': by['user_balance'] if by is not None else '0',
         'trans_by_name': by['user_name'] if by is not None else '',
         'trans_by_name_bn': by['user_name_bn'] if by is not None else '',
         'trans_others_balance': agent['agent_others_balance']}
    f.update(fields)
    f.setdefault('trans_unique', '%s+%s' % (f['trans_date_time'], f.get('trans_by_id', '0')))
    return ctx.insert('trans', agent_id, f)
