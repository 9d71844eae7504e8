# Stand-in for the app's backend: a small working replacement, written from the app's callers
# (see ../../../shared/notes/backend.md, section 7). This file holds the endpoint handlers and the
# route table: each handler gets the request context and the form fields and returns either a
# plain text body (str) or a JSON value (list/dict) that the front serialises.
import base64
import datetime
import hashlib
import json
import os
import re
import secrets

import ledger
from store import (ENT, MARKER_SETS, Fail, fmt, fnum, now_text, project, rows, slots_agent,
                   slots_bank, slots_csl, slots_employee, slots_product, slots_user)

CONFIG = {}          # filled by server.py from config.json
IMAGE_DIR = None     # filled by server.py (images stored by update_csl_image)


# ---------------------------------------------------------------- helpers

def jarr(P, key):
    try:
        v = json.loads(P.get(key) or '[]')
    except ValueError:
        raise Fail()
    if not isinstance(v, list):
        raise Fail()
    return [{k: ('' if x is None else str(x)) for k, x in o.items()} for o in v if isinstance(o, dict)]


def agent_of(ctx, P, key='agent_id'):
    a = ctx.get('agent', (P.get(key) or '').strip() or '-1')
    if a is None:
        raise Fail()
    return a


def aid(a):
    return int(a['agent_id'])


def acting(ctx, P, agent_id, key='user_id'):
    """(user_id, name, name_bn) of the acting user; names fall back to the stored ones."""
    uid = (P.get(key) or '0').strip()
    u = ctx.get('user', uid, agent_id)
    name = P.get('user_name') or (u['user_name'] if u else '')
    name_bn = P.get('user_name_bn') or (u['user_name_bn'] if u else '')
    return (uid if u else '0', name, name_bn)


def live(ctx, name, agent_id, extra='', args=(), order=None):
    table, idk = ENT[name][0], ENT[name][1]
    sql = 'SELECT * FROM %s WHERE _agent_id=? AND _deleted=0 %s ORDER BY %s' % (
        table, extra, order or '"%s"' % idk)
    return rows(name, ctx.q(sql, [int(agent_id)] + list(args)))


def users_of(ctx, agent_id):
    return live(ctx, 'user', agent_id)


def user_by_mobile(ctx, mobile):
    return ctx.q1('SELECT * FROM app_user WHERE user_mobile=? AND _deleted=0', ((mobile or '').strip(),))


def login_answer(ctx, u):
    a = ctx.get('agent', u['user_agent_id'])
    return {'message': 'success', 'user': users_of(ctx, aid(a)), 'agent': [project('agent', a)],
            'update': [ctx.marker_row(aid(a))]}


def idem_key(P, skip=('date_time',)):
    body = json.dumps({k: v for k, v in sorted(P.items()) if k not in skip})
    return (P.get('unique') or '') + '|' + hashlib.sha1(body.encode()).hexdigest()


def idempotent(endpoint):
    """Replays the stored answer of an online call re-sent with the same `unique` and fields."""
    def wrap(fn):
        def run(ctx, P):
            if not (P.get('unique') or '').strip():
                return fn(ctx, P)
            a = (P.get('agent_id') or '0').strip()
            key = idem_key(P)
            old = ctx.idem_get(a, endpoint, key)
            if old is not None:
                return old
            ans = fn(ctx, P)
            ctx.idem_put(a, endpoint, key, ans)
            return ans
        return run
    return wrap


# ---------------------------------------------------------------- A: accounts and users

def login(ctx, P):
    u = user_by_mobile(ctx, P.get('mobile'))
    if u is None or u['user_password'] != (P.get('password') or '') or u['user_status'] == '1':
        return {'message': 'failed'}
    a = ctx.get('agent', u['user_agent_id'])
    if a is None or a['agent_status'] == '2':
        return {'message': 'failed'}
    return login_answer(ctx, u)


def registration(ctx, P):
    store, name = (P.get('store') or '').strip(), (P.get('name') or '').strip()
    mobile, password = (P.get('mobile') or '').strip(), (P.get('password') or '').strip()
    if not (store and name and mobile and password):
        return {'message': 'failure'}
    if user_by_mobile(ctx, mobile) is not None:
        return {'message': 'exists'}
    now = now_text()
    # no trial: the licence runs out at the moment of registration
    cur = ctx.db.execute("INSERT INTO agent (_agent_id) VALUES (0)")
    agent_id = cur.lastrowid
    ctx.db.execute('UPDATE agent SET _agent_id=? WHERE agent_id=?', (agent_id, agent_id))
    ctx.update('agent', agent_id, agent_id, {
        'agent_name': store, 'agent_name_bn': store, 'agent_district': '', 'agent_district_bn': '',
        'agent_upazila': '', 'agent_upazila_bn': '', 'agent_address': '', 'agent_address_bn': '',
        'agent_category': '', 'agent_mobile1': mobile, 'agent_mobile2': '', 'agent_sms': '1',
        'agent_sms_sender': '', 'agent_sms_updated_by': '', 'agent_status': '0',
        'agent_validity': now, 'agent_balance': '0', 'agent_others_balance': '0', 'agent_vat': '0',
        'agent_vat_percent': '0', 'agent_vat_updated_by': '', 'agent_created_at': now,
        'agent_updated_at': now})
    uid = ctx.insert('user', agent_id, {
        'user_name': name, 'user_name_bn': name, 'user_mobile': mobile, 'user_password': password,
        'user_type': 'admin', 'user_agent_id': str(agent_id), 'user_balance': '0',
        'user_status': '0', 'user_permissions': '123456', 'user_printer': '0',
        'user_entry_by': name, 'user_entry_by_bn': name, 'user_created_at': now,
        'user_updated_at': now})
    ctx.bump(agent_id, *MARKER_SETS)
    return login_answer(ctx, ctx.get('user', uid))


def check_number(ctx, P):
    mobile = (P.get('mobile') or '').strip()
    u = user_by_mobile(ctx, mobile)
    if u is None:
        return 'not_registered'
    if u['user_status'] == '1':
        return 'inactivated'
    code = '%06d' % secrets.randbelow(1000000)
    now = datetime.datetime.now()
    exp = (now + datetime.timedelta(minutes=int(CONFIG.get('otp_minutes', 10)))).strftime('%Y-%m-%d %H:%M:%S')
    ctx.db.execute('INSERT OR REPLACE INTO otp (mobile, code, expires_at, created_at) VALUES (?,?,?,?)',
                   (mobile, code, exp, now_text()))
    outbox(ctx, mobile, CONFIG.get('otp_message', 'Verification code: {otp}').format(otp=code),
           '', u['user_id'], u['user_agent_id'], 'otp')
    return 'success'


def check_otp(ctx, P):
    mobile, code = (P.get('mobile') or '').strip(), (P.get('otp') or '').strip()
    r = ctx.q1('SELECT * FROM otp WHERE mobile=?', (mobile,))
    if r is None or not code or r['code'] != code or r['expires_at'] < now_text():
        return {'message': 'failure'}
    u = user_by_mobile(ctx, mobile)
    if u is None:
        return {'message': 'failure'}
    ctx.db.execute('DELETE FROM otp WHERE mobile=?', (mobile,))
    return {'message': 'success', 'password': u['user_password']}


def change_password(ctx, P):
    a = agent_of(ctx, P)
    u = ctx.get('user', P.get('user_id', '0'), aid(a), live=True)
    if u is None:
        return 'failure'
    if u['user_password'] != (P.get('password') or ''):
        return 'incorrect'
    new = (P.get('new_password') or '').strip()
    if not new:
        return 'failure'
    ctx.update('user', u['user_id'], aid(a), {'user_password': new, 'user_updated_at': now_text()})
    return 'success'


def fetch_user(ctx, P):
    u = user_by_mobile(ctx, P.get('mobile'))
    if u is None or u['user_password'] != (P.get('password') or ''):
        return []
    return users_of(ctx, u['user_agent_id'])


def _user_answer(ctx, agent_id, msg='success'):
    return {'message': msg, 'user': users_of(ctx, agent_id),
            'update': ctx.marker_row(agent_id)['user']}


def _user_balance_row(ctx, agent_id, u, ttype, amount, new_balance):
    ledger.server_row(ctx, agent_id, {
        'trans_type': ttype, 'trans_by_id': u['user_id'], 'trans_by_name': u['user_name'],
        'trans_by_name_bn': u['user_name_bn'], 'trans_payment_type': 'cash',
        'trans_paid_amount': fmt(amount), 'trans_by_balance': fmt(new_balance)})


def add_edit_user(ctx, P):
    a = agent_of(ctx, P)
    A = aid(a)
    by = acting(ctx, P, A)
    edit_id = (P.get('edit_user_id') or 'Not_id').strip()
    name, name_bn = (P.get('new_user_name') or '').strip(), (P.get('new_user_name_bn') or '').strip()
    if not name:
        return {'message': 'failure'}
    same_name = ctx.q1('SELECT user_id FROM app_user WHERE _agent_id=? AND _deleted=0 AND user_name=? '
                       'AND user_id<>?', (A, name, edit_id if edit_id != 'Not_id' else '0'))
    balance = fnum(P.get('user_balance'))
    now = now_text()
    if edit_id == 'Not_id':
        mobile, password = (P.get('user_mobile') or '').strip(), (P.get('new_password') or '').strip()
        if not mobile or not password:
            return {'message': 'failure'}
        if user_by_mobile(ctx, mobile) is not None:
            return {'message': 'mobile_exists'}
        if same_name:
            return {'message': 'name_exists'}
        uid = ctx.insert('user', A, {
            'user_name': name, 'user_name_bn': name_bn, 'user_mobile': mobile,
            'user_password': password, 'user_type': P.get('user_type', ''), 'user_agent_id': str(A),
            'user_balance': fmt(balance), 'user_status': '0',
            'user_permissions': P.get('permissions', ''), 'user_printer': '0',
            'user_entry_by': by[1], 'user_entry_by_bn': by[2], 'user_created_at': now,
            'user_updated_at': now})
        u = ctx.get('user', uid)
        if balance:
            _user_balance_row(ctx, A, u, 'add_user', balance, balance)
        ctx.hist(A, by, 'add_user', slots_user(u))
        return _user_answer(ctx, A)
    u = ctx.get('user', edit_id, A, live=True)
    if u is None:
        return {'message': 'failure'}
    if same_name:
        return {'message': 'name_exists'}
    old = slots_user(u)
    # the password the edit form sends is a fresh random one: it is ignored
    ctx.update('user', edit_id, A, {'user_name': name, 'user_name_bn': name_bn,
                                    'user_type': P.get('user_type', u['user_type']),
                                    'user_permissions': P.get('permissions', u['user_permissions']),
                                    'user_balance': fmt(balance), 'user_updated_at': now})
    delta = balance - fnum(u['user_balance'])
    u2 = ctx.get('user', edit_id)
    if delta:
        _user_balance_row(ctx, A, u2, 'update_user', abs(delta), balance)
    ctx.hist(A, by, 'update_user', old, slots_user(u2))
    return _user_answer(ctx, A)


def change_user_status(ctx, P):
    a = agent_of(ctx, P)
    u = ctx.get('user', P.get('id', '0'), aid(a), live=True)
    status = (P.get('status') or '').strip()
    if u is None or status not in ('0', '1'):
        return {'message': 'failure'}
    ctx.update('user', u['user_id'], aid(a), {'user_status': status, 'user_updated_at': now_text()})
    return _user_answer(ctx, aid(a))


def delete_user(ctx, P):
    a = agent_of(ctx, P)
    A = aid(a)
    u = ctx.get('user', P.get('delete_user_id', '0'), A)
    if u is None or str(u['user_id']) == (P.get('user_id') or '').strip():
        return {'message': 'failure'}
    if not u['_deleted']:
        ctx.soft_delete('user', u['user_id'], A)
        ctx.hist(A, acting(ctx, P, A), 'delete_user', slots_user(u), deleted_id=u['user_id'])
    return _user_answer(ctx, A)


def update_user_printer(ctx, P):
    a = agent_of(ctx, P)
    u = ctx.get('user', P.get('user_id', '0'), aid(a), live=True)
    if u is None:
        return 'failure'
    ctx.update('user', u['user_id'], aid(a), {'user_printer': (P.get('user_printer') or '0').strip()})
    return 'success'


# ---------------------------------------------------------------- B: agent, credit, SMS, app info

def agent_info(ctx, P):
    return [project('agent', agent_of(ctx, P))]


@idempotent('update_agent')
def update_agent(ctx, P):
    a = agent_of(ctx, P)
    A = aid(a)
    old = slots_agent(a)
    f = {k: P.get(k, a[k]) for k in ('agent_name', 'agent_name_bn', 'agent_district',
                                      'agent_district_bn', 'agent_upazila', 'agent_upazila_bn',
                                      'agent_address', 'agent_address_bn', 'agent_mobile1',
                                      'agent_mobile2')}
    f['agent_others_balance'] = fmt(fnum(P.get('agent_others_balance', a['agent_others_balance'])))
    f['agent_updated_at'] = now_text()
    ctx.update('agent', A, A, f)
    ctx.hist(A, acting(ctx, P, A), 'update_agent', old, slots_agent(ctx.get('agent', A)))
    return 'success'


def update_agent_sms(ctx, P):
    a = agent_of(ctx, P)
    v = (P.get('agent_sms') or '').strip()
    if v not in ('0', '1'):
        return 'failure'
    ctx.update('agent', aid(a), aid(a), {'agent_sms': v, 'agent_updated_at': now_text()})
    return 'success'


def update_agent_sms_sender(ctx, P):
    a = agent_of(ctx, P)
    ctx.update('agent', aid(a), aid(a), {'agent_sms_sender': (P.get('agent_sms_sender') or '').strip(),
                                         'agent_updated_at': now_text()})
    return 'success'


def _account_row(ctx, A, P, at_type, amount, balance, **kw):
    f = {'at_user_name': P.get('user_name', ''), 'at_user_name_bn': P.get('user_name_bn', ''),
         'at_type': at_type, 'at_amount': fmt(amount), 'at_balance': fmt(balance),
         'at_created_at': now_text()}
    f.update(kw)
    ctx.insert('at', A, f)


def buy_validity(ctx, P):
    a = agent_of(ctx, P)
    A = aid(a)
    price, days = fnum(CONFIG.get('validity_price', 0)), int(CONFIG.get('validity_days', 30))
    if price <= 0 or days <= 0:
        return {'message': 'failure'}
    bal = fnum(a['agent_balance'])
    if bal < price:
        return {'message': 'insufficient_balance'}
    try:
        start = max(datetime.datetime.now(),
                    datetime.datetime.strptime(a['agent_validity'], '%Y-%m-%d %H:%M:%S'))
    except ValueError:
        start = datetime.datetime.now()
    validity = (start + datetime.timedelta(days=days)).strftime('%Y-%m-%d %H:%M:%S')
    ctx.update('agent', A, A, {'agent_balance': fmt(bal - price), 'agent_validity': validity,
                               'agent_updated_at': now_text()})
    _account_row(ctx, A, P, 'Buy Validity', price, bal - price, at_msg_body='%d days' % days)
    return {'message': 'success', 'update': ctx.marker_row(A)['agent'], 'validity': validity}


def recharge_history(ctx, P):
    a = agent_of(ctx, P)
    return rows('at', ctx.q('SELECT * FROM agent_account WHERE _agent_id=? ORDER BY _at_id DESC',
                            (aid(a),)))


def outbox(ctx, mobile, message, unique, user_id, agent_id, source):
    ctx.db.execute('INSERT INTO sms_outbox (mobile, number, message, msg_unique, user_id, agent_id, '
                   'source, created_at) VALUES (?,?,?,?,?,?,?,?)',
                   (mobile, mobile, message, unique, str(user_id), str(agent_id), source, now_text()))


def send_sms(ctx, P):
    u = user_by_mobile(ctx, P.get('user_mobile'))
    if u is None or u['user_password'] != (P.get('user_password') or '') or u['user_status'] == '1':
        return 'failure'
    mobile, message = (P.get('mobile') or '').strip(), P.get('message') or ''
    if not mobile or not message:
        return 'failure'
    unique = (P.get('unique') or '').strip()
    if unique and ctx.q1('SELECT 1 FROM sms_outbox WHERE agent_id=? AND msg_unique=?',
                         (str(u['user_agent_id']), unique)):
        return 'Success'
    outbox(ctx, mobile, message, unique, u['user_id'], u['user_agent_id'], 'gateway')
    return 'Success'


def submit_sms(ctx, P):
    a = agent_of(ctx, P)
    A = aid(a)
    unique = (P.get('at_unique') or '').strip()
    if not unique:
        return 'failure'
    t = ctx.q1('SELECT * FROM transactions WHERE _agent_id=? AND trans_unique=?', (A, unique))
    if ctx.q1('SELECT 1 FROM agent_account WHERE _agent_id=? AND _at_unique=?', (A, unique)):
        return 'success'
    if t is None:
        return 'failure'
    amount, bal = fnum(P.get('at_amount')), fnum(a['agent_balance'])
    if amount < 0 or bal < amount:
        return 'insufficient_balance'
    ctx.update('agent', A, A, {'agent_balance': fmt(bal - amount)})
    _account_row(ctx, A, P, 'SMS', amount, bal - amount, at_trx_id=t['trans_id'],
                 at_msg_to=P.get('at_msg_to', ''), at_msg_to_address=P.get('at_msg_to_address', ''),
                 at_msg_body=P.get('at_msg_body', ''), _at_unique=unique)
    ctx.update('trans', t['trans_id'], A, {'trans_sms': '4'})
    return 'success'


def update_trans_sms(ctx, P):
    a = agent_of(ctx, P)
    t = ctx.get('trans', P.get('trans_id', '0'), aid(a))
    if t is None:
        return 'failure'
    ctx.update('trans', t['trans_id'], aid(a), {'trans_sms': '1'})
    return 'success'


def _version(v):
    return [int(x) for x in re.findall(r'\d+', v or '')] or [0]


def app_info(ctx, P):
    c = CONFIG.get('app_info', {})
    v = _version(P.get('app_version'))
    vtype = '0'
    if v < _version(c.get('min_version', '0')):
        vtype = '1'
    elif v < _version(c.get('latest_version', '0')):
        vtype = '2'
    return [{'app_version_type': vtype, 'app_url': c.get('app_url', ''),
             'app_message': c.get('app_message', ''), 'app_sms_rate': str(c.get('app_sms_rate', '0'))}]


# ---------------------------------------------------------------- C: sync core

def check_updates(ctx, P):
    a = agent_of(ctx, P)
    return {'update': [ctx.marker_row(aid(a))], 'agent': [project('agent', a)],
            'user': users_of(ctx, aid(a))}


def children(ctx, trans_ids):
    ids = [str(i) for i in trans_ids]
    if not ids:
        return [], [], []
    ph = ','.join('?' * len(ids))
    exp = rows('expense', ctx.q('SELECT * FROM expense WHERE exp_trans_id IN (%s) ORDER BY exp_id' % ph, ids))
    psh = rows('psh', ctx.q('SELECT * FROM psh WHERE psh_trans_id IN (%s) ORDER BY _psh_id' % ph, ids))
    sal = rows('salary', ctx.q('SELECT * FROM salary WHERE salary_trans_id IN (%s) ORDER BY _salary_id' % ph, ids))
    return exp, psh, sal


def fetch_transactions(ctx, P):
    a = agent_of(ctx, P)
    before = int(fnum(P.get('trans_id'))) or 1 << 62
    ts = rows('trans', ctx.q('SELECT * FROM transactions WHERE _agent_id=? AND trans_id<? '
                             'ORDER BY trans_id DESC LIMIT ?',
                             (aid(a), before, int(CONFIG.get('page_size', 50)))))
    exp, psh, sal = children(ctx, [t['trans_id'] for t in ts])
    return {'transactions': ts, 'expenses': exp, 'psh': psh, 'salary': sal}


# ---------------------------------------------------------------- D: incremental pulls

def _still_deleted(ctx, name):
    table, idk = ENT[name][0], ENT[name][1]
    return lambda i: (lambda r: r is None or r['_deleted'] == 1)(
        ctx.q1('SELECT _deleted FROM %s WHERE "%s"=?' % (table, idk), (i,)))


def pull_master(name, since_key, rows_key, del_key='deleted_item_id'):
    def run(ctx, P):
        a = agent_of(ctx, P)
        since = P.get(since_key, '0')
        mset = ENT[name][4]
        out = {rows_key: rows(name, ctx.changed_since(name, aid(a), since))}
        out['deleted_id'] = [{del_key: i} for i in
                             ctx.deleted_since(aid(a), mset, since, _still_deleted(ctx, name))]
        out['update'] = ctx.marker_row(aid(a))[mset]
        return out
    return run


def pull_children(name, tkey, since_key, rows_key):
    table = ENT[name][0]

    def run(ctx, P):
        a = agent_of(ctx, P)
        since = P.get(since_key, '0')
        mset = ENT[name][4]
        changed = ctx.changed_since(name, aid(a), since)
        tids = sorted({r[tkey] for r in changed}, key=lambda x: int(x))
        ph = ','.join('?' * len(tids))
        rs = ctx.q('SELECT * FROM %s WHERE %s IN (%s) ORDER BY rowid' % (table, tkey, ph), tids) if tids else []
        return {rows_key: rows(name, rs),
                'deleted_id': [{'deleted_item_id': i} for i in ctx.deleted_since(aid(a), mset, since)],
                'update': ctx.marker_row(aid(a))[mset]}
    return run


def pull_transactions(ctx, P):
    a = agent_of(ctx, P)
    since = P.get('trans_created_at', '0')
    return {'transactions': rows('trans', ctx.changed_since('trans', aid(a), since, 'ORDER BY trans_id')),
            'deleted_id': [{'deleted_item_id': i} for i in
                           ctx.deleted_since(aid(a), 'transactions', since)],
            'update': ctx.marker_row(aid(a))['transactions']}


def pull_history(ctx, P):
    a = agent_of(ctx, P)
    since = P.get('history_created_at', '0')
    return {'history': rows('history', ctx.changed_since('history', aid(a), since, 'ORDER BY history_id')),
            'update': ctx.marker_row(aid(a))['history']}


def pull_fund(ctx, P):
    a = agent_of(ctx, P)
    rs = ctx.changed_since('fund', aid(a), P.get('fund', '0'), "AND _state='received' ORDER BY fund_id")
    return {'fund': rows('fund', rs), 'update': ctx.marker_row(aid(a))['fundTransfer']}


# ---------------------------------------------------------------- E: offline pushes

def push_csl(ctx, P):
    a = agent_of(ctx, P)
    A = aid(a)
    by = acting(ctx, P, A)
    out = []
    for r in jarr(P, 'csl'):
        ctype = r.get('csl_type', '')
        if ctype not in ('customer', 'supplier', 'lender') or not r.get('csl_name', '').strip():
            raise Fail()
        key = '%s|%s|%s' % (ctype, r['csl_name'], r.get('csl_updated_at', ''))
        old = ctx.q1('SELECT * FROM csl WHERE _agent_id=? AND _push_key=?', (A, key))
        if old is None:
            m = ctx.q1('SELECT MAX(CAST(csl_code AS INTEGER)) m FROM csl WHERE _agent_id=? AND csl_type=?',
                       (A, ctype))
            bal = fnum(r.get('csl_balance'))
            cid = ctx.insert('csl', A, {
                'csl_type': ctype, 'csl_code': str((m['m'] or 0) + 1), 'csl_name': r['csl_name'],
                'csl_address': r.get('csl_address', ''), 'csl_mobile': r.get('csl_mobile', ''),
                'csl_balance': fmt(bal), 'csl_discount': fmt(fnum(r.get('csl_discount'))),
                'csl_sms': r.get('csl_sms') or '0', 'csl_status': '0', 'csl_image': '',
                'csl_by': r.get('csl_by') or by[1], 'csl_by_bn': r.get('csl_by_bn') or by[2],
                'csl_updated_at': r.get('csl_updated_at') or now_text(), '_push_key': key})
            old = ctx.get('csl', cid)
            if bal:
                _csl_balance_row(ctx, A, by, old, 'add_' + ctype, 0.0, bal)
            ctx.hist(A, by, 'add_' + ctype, slots_csl(old))
        out.append({'id_csl': r.get('id_csl', ''), 'csl_id': str(old['csl_id']), 'csl_code': old['csl_code']})
    return {'csl_id': out, 'update': ctx.marker_row(A)['csl']}


def _csl_balance_row(ctx, A, by, c, ttype, old, new):
    ledger.server_row(ctx, A, {
        'trans_type': ttype, 'trans_by_id': by[0], 'trans_for_id': str(c['csl_id']),
        'trans_for_code': c['csl_code'], 'trans_for_name': c['csl_name'],
        'trans_for_address': c['csl_address'], 'trans_for_mobile': c['csl_mobile'],
        'trans_for_balance_old': fmt(old), 'trans_for_balance_new': fmt(new),
        'trans_payment_type': ''})


def _stock_row(ctx, A, by, p, ttype, stock):
    tid = ledger.server_row(ctx, A, {'trans_type': ttype, 'trans_by_id': by[0],
                                     'trans_for_code': '0', 'trans_payment_type': ''})
    t = ctx.get('trans', tid)
    ledger.add_psh(ctx, A, tid, ttype, '0', t['trans_date_time'],
                   {'psh_product_id': str(p['product_id']), 'psh_product_quantity': fmt(stock),
                    'psh_product_value': fmt(stock * fnum(p['product_tp']))}, absolute=stock)


def push_products(ctx, P):
    a = agent_of(ctx, P)
    A = aid(a)
    by = acting(ctx, P, A)
    out = []
    for r in jarr(P, 'products'):
        if not r.get('product_name', '').strip():
            raise Fail()
        key = '%s|%s' % (r['product_name'], r.get('product_updated_at', ''))
        old = ctx.q1('SELECT * FROM product WHERE _agent_id=? AND _push_key=?', (A, key))
        if old is None:
            stock = fnum(r.get('product_stock'))
            status = r.get('product_status') or '0'
            pid = ctx.insert('product', A, {
                'product_name': r['product_name'], 'product_code': r.get('product_code', ''),
                'product_type': r.get('product_type', ''), 'product_brand': r.get('product_brand', ''),
                'product_category': r.get('product_category', ''),
                'product_tp': fmt(fnum(r.get('product_tp'))), 'product_mrp': fmt(fnum(r.get('product_mrp'))),
                'product_unit': r.get('product_unit', ''), 'product_stock': fmt(stock),
                'product_status': '1' if status == '1' else '0', 'product_qr': '',
                'product_update_by': r.get('product_update_by') or by[1],
                'product_update_by_bn': r.get('product_update_by_bn') or by[2],
                'product_updated_at': r.get('product_updated_at') or now_text(), '_push_key': key})
            old = ctx.get('product', pid)
            if stock:
                _stock_row(ctx, A, by, old, 'Initial stock', stock)
            ctx.hist(A, by, 'add_product', slots_product(old))
        out.append({'id_product': r.get('id_product', ''), 'product_id': str(old['product_id'])})
    return {'id': out, 'update': ctx.marker_row(A)['product']}


@idempotent('update_product_rate')
def update_product_rate(ctx, P):
    a = agent_of(ctx, P)
    for r in jarr(P, 'products'):
        p = ctx.get('product', r.get('product_id', '0'), aid(a))
        if p is None:
            raise Fail()
        ctx.update('product', p['product_id'], aid(a), {'product_tp': fmt(fnum(r.get('product_tp')))})
    return 'success'


def push_tbc(ctx, P):
    a = agent_of(ctx, P)
    A = aid(a)
    by = acting(ctx, P, A)
    out = []
    for r in jarr(P, 'tbc'):
        ttype, name = r.get('tbc_type', ''), r.get('tbc_name', '').strip()
        if ttype not in ('type', 'brand', 'category') or not name:
            raise Fail()
        old = ctx.q1('SELECT * FROM tbc WHERE _agent_id=? AND _deleted=0 AND tbc_type=? AND tbc_name=?',
                     (A, ttype, name))
        if old is None:
            tid = ctx.insert('tbc', A, {'tbc_name': name, 'tbc_type': ttype,
                                        'tbc_updated_at': r.get('tbc_updated_at') or now_text()})
            old = ctx.get('tbc', tid)
            ctx.hist(A, by, 'add_' + ttype, [name])
        out.append({'id_tbc': r.get('id_tbc', ''), 'tbc_id': str(old['tbc_id'])})
    return {'tbc_id': out, 'update': ctx.marker_row(A)['tbc']}


def push_employees(ctx, P):
    a = agent_of(ctx, P)
    A = aid(a)
    by = acting(ctx, P, A)
    out = []
    for r in jarr(P, 'employee'):
        if not r.get('employee_name', '').strip():
            raise Fail()
        key = '%s|%s' % (r['employee_name'], r.get('employee_created_at', ''))
        old = ctx.q1('SELECT * FROM employee WHERE _agent_id=? AND _push_key=?', (A, key))
        if old is None:
            m = ctx.q1('SELECT MAX(CAST(employee_code AS INTEGER)) m FROM employee WHERE _agent_id=?', (A,))
            now = now_text()
            eid = ctx.insert('employee', A, {
                'employee_code': str((m['m'] or 0) + 1), 'employee_name': r['employee_name'],
                'employee_designation': r.get('employee_designation', ''), 'employee_status': '0',
                'employee_salary': fmt(fnum(r.get('employee_salary'))),
                'employee_balance': fmt(fnum(r.get('employee_balance'))),
                'employee_by': r.get('employee_by') or by[1], 'employee_by_bn': r.get('employee_by_bn') or by[2],
                'employee_created_at': r.get('employee_created_at') or now,
                'employee_updated_at': r.get('employee_updated_at') or now, '_push_key': key})
            old = ctx.get('employee', eid)
            ctx.hist(A, by, 'add_employee', slots_employee(old))
        out.append({'id_employee': r.get('id_employee', ''), 'employee_id': str(old['employee_id']),
                    'employee_code': old['employee_code']})
    return {'employee_id': out, 'update': ctx.marker_row(A)['employee']}


def push_ssppr(ctx, P):
    a = agent_of(ctx, P)
    A = aid(a)
    items = jarr(P, 'pshItem')
    out = []
    for t in jarr(P, 'transactions'):
        if t.get('trans_type') not in ledger.SSPPR:
            raise Fail()
        mine = [i for i in items if i.get('psh_id_trans') == t.get('id_trans')]
        row, _ = ledger.post(ctx, A, t, mine)
        out.append({'psh_id_trans': t.get('id_trans', ''), 'psh_trans_id': str(row['trans_id']),
                    'trans_code': row['trans_code'], 'old_balance': row['trans_for_balance_old'],
                    'new_balance': row['trans_for_balance_new']})
    return {'psh_id': out, 'update': ctx.marker_row(A)['transactions']}


def push_payments(ctx, P):
    a = agent_of(ctx, P)
    A = aid(a)
    out = []
    for t in jarr(P, 'transactions'):
        if t.get('trans_type') not in ledger.PAYMENTS:
            raise Fail()
        row, _ = ledger.post(ctx, A, t)
        out.append({'id_trans': t.get('id_trans', ''), 'trans_id': str(row['trans_id']),
                    'old_balance': row['trans_for_balance_old'], 'new_balance': row['trans_for_balance_new']})
    return {'trans_id': out, 'update': ctx.marker_row(A)['transactions']}


def push_expenses(ctx, P):
    a = agent_of(ctx, P)
    A = aid(a)
    items = jarr(P, 'expensesItem')
    out = []
    for t in jarr(P, 'transactions'):
        t['trans_type'] = 'Expenses'
        row, created = ledger.post(ctx, A, t)
        if created:
            for i in items:
                if i.get('item_id_trans') == t.get('id_trans'):
                    ctx.insert('expense', A, {'exp_trans_id': str(row['trans_id']),
                                              'exp_item': i.get('item_name', ''),
                                              'exp_amount': fmt(fnum(i.get('item_amount'))),
                                              'exp_created_at': row['trans_date_time']})
        out.append({'item_id_trans': t.get('id_trans', ''), 'exp_trans_id': str(row['trans_id'])})
    return {'exp_id': out, 'update': ctx.marker_row(A)['expenses']}


def push_salary(ctx, P):
    a = agent_of(ctx, P)
    A = aid(a)
    items = jarr(P, 'salaryItem')
    out = []
    for t in jarr(P, 'transactions'):
        t['trans_type'] = 'Salary'
        row, created = ledger.post(ctx, A, t)
        if created:
            for i in items:
                if i.get('salary_id_trans') != t.get('id_trans'):
                    continue
                ctx.insert('salary', A, {
                    'salary_trans_id': str(row['trans_id']), 'salary_employee_id': i.get('employee_id', '0'),
                    'salary_employee': i.get('employee', ''), 'salary_designation': i.get('designation', ''),
                    'salary_salary': fmt(fnum(i.get('salary'))), 'salary_bonus': fmt(fnum(i.get('bonus'))),
                    'salary_note': i.get('note', ''), 'salary_month': i.get('month', ''),
                    'salary_by_id': i.get('by_id', '0'), 'salary_by_name': i.get('by_name', ''),
                    'salary_by_name_bn': i.get('by_name_bn', ''),
                    'salary_created_at': i.get('created_at') or row['trans_date_time']})
        out.append({'id_trans': t.get('id_trans', ''), 'trans_id': str(row['trans_id']),
                    'trans_code': row['trans_code']})
    return {'trans_id': out, 'update': ctx.marker_row(A)['salary']}


def push_dw(ctx, P):
    a = agent_of(ctx, P)
    A = aid(a)
    out = []
    for t in jarr(P, 'transactions'):
        if t.get('trans_type') not in ('Deposit', 'Withdraw'):
            raise Fail()
        t['trans_payment_type'] = 'dw'
        row, _ = ledger.post(ctx, A, t, unique=t.get('trans_unique') or None)
        out.append({'id_trans': t.get('id_trans', ''), 'trans_id': str(row['trans_id']),
                    'old_balance': '0', 'new_balance': '0'})
    return {'trans_id': out, 'update': ctx.marker_row(A)['transactions']}


def owner_transaction(ctx, P):
    if 'transactions' in P:
        return _owner_batch(ctx, P)
    # the online form reads the body with Integer.parseInt: every refusal must be "0"
    ctx.db.execute('SAVEPOINT owner')
    try:
        ans = _owner_single(ctx, P)
        ctx.db.execute('RELEASE owner')
        return ans
    except Fail:
        ctx.db.execute('ROLLBACK TO owner')
        ctx.db.execute('RELEASE owner')
        return '0'


def _owner_batch(ctx, P):
    """Batch form (DataSyncHelper.submitOwnerTransaction, which nothing calls)."""
    A = aid(agent_of(ctx, P))
    out = []
    for t in jarr(P, 'transactions'):
        if t.get('trans_type') not in ('OR_Payment', 'OP_Payment'):
            raise Fail()
        row, _ = ledger.post(ctx, A, t)
        out.append({'id_trans': t.get('id_trans', ''), 'trans_id': str(row['trans_id'])})
    return {'ownerTrans_id': out, 'update': ctx.marker_row(A)['transactions']}


def _owner_single(ctx, P):
    A = aid(agent_of(ctx, P))
    ttype = P.get('trans_type', '')
    if ttype not in ('OR_Payment', 'OP_Payment') or fnum(P.get('paid_amount')) <= 0:
        return '0'
    t = {'trans_type': ttype, 'trans_date_time': P.get('date_time') or now_text(),
         'trans_by_id': P.get('user_id', '0'), 'trans_by_name': P.get('user_name', ''),
         'trans_by_name_bn': P.get('user_name_bn', ''), 'trans_payment_type': P.get('payment_type', ''),
         'trans_paid_amount': fmt(fnum(P.get('paid_amount'))), 'trans_bank_account_id': P.get('bank_id', '0'),
         'trans_bank_account_name': P.get('bank_name', ''), 'trans_others_specify': P.get('others_specify', ''),
         'trans_note': P.get('note', '')}
    row, _ = ledger.post(ctx, A, t, unique=(P.get('unique') or '').strip() or None)
    return str(row['trans_id'])


def submit_offline_history(ctx, P):
    for r in jarr(P, 'history'):
        h = ctx.get('history', r.get('history_id', '0'))
        if h is not None and h['history_status'] != '1':
            ctx.update('history', h['history_id'], h['_agent_id'], {'history_status': '1'})
    return 'success'


# ---------------------------------------------------------------- F: online list fetches

def fetch_csl_type(ctype):
    def run(ctx, P):
        return live(ctx, 'csl', aid(agent_of(ctx, P)), 'AND csl_type=?', (ctype,))
    return run


def fetch_all(name):
    def run(ctx, P):
        return live(ctx, name, aid(agent_of(ctx, P)))
    return run


def fetch_product(ctx, P):
    A = aid(agent_of(ctx, P))
    return {'product': live(ctx, 'product', A), 'tbc': live(ctx, 'tbc', A)}


def _days_ago(n):
    return (datetime.datetime.now() - datetime.timedelta(days=n)).strftime('%Y-%m-%d')


def fetch_expenses(ctx, P):
    A = aid(agent_of(ctx, P))
    ts = rows('trans', ctx.q("SELECT * FROM transactions WHERE _agent_id=? AND trans_type='Expenses' "
                             "AND trans_date_time>=? ORDER BY trans_id DESC", (A, _days_ago(40))))
    exp, _, _ = children(ctx, [t['trans_id'] for t in ts])
    return {'expenses': ts, 'expensesItem': exp}


def fetch_expenses_item(ctx, P):
    exp, _, _ = children(ctx, [int(fnum(P.get('trans_id')))])
    return exp


def fetch_history(ctx, P):
    A = aid(agent_of(ctx, P))
    return rows('history', ctx.q('SELECT * FROM history WHERE _agent_id=? AND history_created_at>=? '
                                 'ORDER BY history_id DESC', (A, _days_ago(30))))


def _party_ledger(ctx, c, extra='', args=()):
    types = ledger._types_of('csl')
    ts = rows('trans', ctx.q('SELECT * FROM transactions WHERE _agent_id=? AND trans_for_id=? AND '
                             'trans_type IN (%s) %s ORDER BY trans_id' % (','.join('?' * len(types)), extra),
                             [c['_agent_id'], str(c['csl_id'])] + types + list(args)))
    _, psh, _ = children(ctx, [t['trans_id'] for t in ts])
    return ts, psh


def fetch_csl_trans(ctx, P):
    c = ctx.get('csl', P.get('csl_id', '0'))
    if c is None:
        return {'transactions': [], 'psh': []}
    ts, psh = _party_ledger(ctx, c)
    return {'transactions': ts, 'psh': psh}


def fetch_csl_statement(ctx, P):
    c = ctx.get('csl', P.get('csl_id', '0'))
    if c is None:
        return []
    ts, psh = _party_ledger(ctx, c, 'AND substr(trans_date_time,1,10) BETWEEN ? AND ?',
                            ((P.get('start_date') or '')[:10], (P.get('end_date') or '')[:10]))
    if not ts:
        return []
    return {'transactions': ts, 'psh': psh}


def fetch_product_ledger(ctx, P):
    pid = str(int(fnum(P.get('product_id'))))
    psh = rows('psh', ctx.q('SELECT * FROM psh WHERE psh_product_id=? ORDER BY _psh_id', (pid,)))
    ids = sorted({p['psh_trans_id'] for p in psh}, key=int)
    ts = rows('trans', ctx.q('SELECT * FROM transactions WHERE trans_id IN (%s) ORDER BY trans_id'
                             % ','.join('?' * len(ids)), ids)) if ids else []
    return {'psh': psh, 'transactions': ts}


def fetch_fund_transfer(ctx, P):
    kind, uid = P.get('type', ''), (P.get('user_id') or '0').strip()
    if kind == 'send':
        rs = ctx.q("SELECT * FROM fund_transfer WHERE fund_sender_id=? AND _state='pending' "
                   "ORDER BY fund_id DESC", (uid,))
    elif kind == 'receive':
        rs = ctx.q("SELECT * FROM fund_transfer WHERE fund_receiver_id=? AND _state='pending' "
                   "ORDER BY fund_id DESC", (uid,))
    else:
        rs = ctx.q("SELECT * FROM fund_transfer WHERE _agent_id=? AND _state='received' "
                   "ORDER BY fund_receive_time DESC, fund_id DESC", (aid(agent_of(ctx, P)),))
    return rows('fund', rs)


# ---------------------------------------------------------------- G: online edits of master data

def edit_csl(ctx, P):
    a = agent_of(ctx, P)
    A = aid(a)
    c = ctx.get('csl', P.get('csl_id', '0'), A, live=True)
    if c is None or not (P.get('name') or '').strip():
        return {'message': 'failure'}
    by = acting(ctx, P, A)
    old = slots_csl(c)
    f = {'csl_name': P['name'].strip(), 'csl_address': P.get('address', c['csl_address']),
         'csl_mobile': P.get('mobile', c['csl_mobile']),
         'csl_discount': fmt(fnum(P.get('discount', c['csl_discount']))),
         'csl_sms': P.get('sms', c['csl_sms']) or '0', 'csl_by': by[1], 'csl_by_bn': by[2],
         'csl_updated_at': now_text()}
    ob, nb = fnum(c['csl_balance']), fnum(P.get('balance', c['csl_balance']))
    if nb != ob:
        f['csl_balance'] = fmt(nb)
    ctx.update('csl', c['csl_id'], A, f)
    c2 = ctx.get('csl', c['csl_id'])
    if nb != ob:
        _csl_balance_row(ctx, A, by, c2, 'update_' + c['csl_type'], ob, nb)
    ctx.hist(A, by, 'update_' + c['csl_type'], old, slots_csl(c2))
    return {'message': 'success', 'update': ctx.marker_row(A)['csl']}


NAME_RE = re.compile(r'^[A-Za-z0-9_-][A-Za-z0-9_.-]{0,120}$')


def update_csl_image(ctx, P):
    a = agent_of(ctx, P)
    A = aid(a)
    c = ctx.get('csl', P.get('csl_id', '0'), A, live=True)
    new = (P.get('imageNameNew') or '').strip()
    if c is None or not NAME_RE.match(new) or '..' in new:
        return {'message': 'failure'}
    try:
        data = base64.b64decode(P.get('encodedImage') or '', validate=False)
    except ValueError:
        return {'message': 'failure'}
    if not data:
        return {'message': 'failure'}
    os.makedirs(IMAGE_DIR, exist_ok=True)
    with open(os.path.join(IMAGE_DIR, new), 'wb') as fh:
        fh.write(data)
    old = c['csl_image'] or ''
    if old and old != new and NAME_RE.match(old) and '..' not in old:
        try:
            os.remove(os.path.join(IMAGE_DIR, old))
        except OSError:
            pass
    ctx.update('csl', c['csl_id'], A, {'csl_image': new})
    return {'message': 'success', 'update': ctx.marker_row(A)['csl']}


def delete_master(name, id_key, hist_type, slots):
    def run(ctx, P):
        a = agent_of(ctx, P)
        A = aid(a)
        r = ctx.get(name, P.get(id_key, '0'), A)
        if r is None:
            return 'failure'
        if not r['_deleted']:
            htype = hist_type(r)
            ctx.soft_delete(name, r[ENT[name][1]], A)
            ctx.hist(A, acting(ctx, P, A), htype, slots(r), deleted_id=r[ENT[name][1]])
        return 'success'
    return run


def delete_product(ctx, P):
    # a product that a sale, purchase, return or reject uses is kept (the app hides delete only
    # while the product and its use are both unsynced)
    if ctx.q1("SELECT 1 FROM psh WHERE psh_product_id=? AND psh_type NOT IN ('Initial stock', 'Edited stock')",
              (str(int(fnum(P.get('product_id')))),)):
        return 'failure'
    return delete_master('product', 'product_id', lambda r: 'delete_product', slots_product)(ctx, P)


def delete_csl(ctx, P):
    # a party that a sale, purchase, return or payment uses is kept (the app hides delete only
    # while the party and its use are both unsynced)
    kinds = list(ledger.CSL_KIND)
    if ctx.q1('SELECT 1 FROM transactions WHERE trans_for_id=? AND trans_type IN (%s)' % ','.join('?' * len(kinds)),
              [str(int(fnum(P.get('csl_id'))))] + kinds):
        return 'failure'
    return delete_master('csl', 'csl_id', lambda r: 'delete_' + r['csl_type'], slots_csl)(ctx, P)


def edit_product(ctx, P):
    a = agent_of(ctx, P)
    A = aid(a)
    p = ctx.get('product', P.get('product_id', '0'), A, live=True)
    if p is None or not (P.get('product_name') or '').strip():
        return 'failure'
    by = acting(ctx, P, A)
    old = slots_product(p)
    f = {k: P.get(k, p[k]) for k in ('product_name', 'product_code', 'product_brand',
                                      'product_category', 'product_unit', 'product_type')}
    f.update(product_tp=fmt(fnum(P.get('product_tp', p['product_tp']))),
             product_mrp=fmt(fnum(P.get('product_mrp', p['product_mrp']))),
             product_update_by=by[1], product_update_by_bn=by[2], product_updated_at=now_text())
    ctx.update('product', p['product_id'], A, f)
    stock = fnum(P.get('product_stock', p['product_stock']))
    if P.get('psh') == '1' and stock != fnum(p['product_stock']):
        _stock_row(ctx, A, by, ctx.get('product', p['product_id']), 'Edited stock', stock)
    ctx.hist(A, by, 'update_product', old, slots_product(ctx.get('product', p['product_id'])))
    return 'success'


def change_product_status(ctx, P):
    a = agent_of(ctx, P)
    p = ctx.get('product', P.get('product_id', '0'), aid(a), live=True)
    s = (P.get('product_status') or '').strip()
    if p is None or s not in ('0', '1'):
        return 'failure'
    ctx.update('product', p['product_id'], aid(a), {'product_status': s})
    return 'success'


def edit_tbc(ctx, P):
    a = agent_of(ctx, P)
    A = aid(a)
    t = ctx.get('tbc', P.get('tbc_id', '0'), A, live=True)
    name = (P.get('tbc_name') or '').strip()
    if t is None or not name:
        return {'message': 'failure'}
    old = t['tbc_name']
    ctx.update('tbc', t['tbc_id'], A, {'tbc_name': name, 'tbc_updated_at': now_text()})
    col = 'product_' + t['tbc_type']
    for p in ctx.q('SELECT product_id FROM product WHERE _agent_id=? AND "%s"=?' % col, (A, old)):
        ctx.update('product', p['product_id'], A, {col: name})
    ctx.hist(A, acting(ctx, P, A), 'update_' + t['tbc_type'], [old], [name])
    return {'message': 'success', 'update': ctx.marker_row(A)['tbc']}


def delete_tbc(ctx, P):
    ans = delete_master('tbc', 'tbc_id', lambda r: 'delete_' + r['tbc_type'],
                        lambda r: [r['tbc_name']])(ctx, P)
    if ans != 'success':
        return {'message': 'failure'}
    return {'message': 'success', 'update': ctx.marker_row(aid(agent_of(ctx, P)))['tbc']}


@idempotent('add_edit_bank')
def add_edit_bank(ctx, P):
    a = agent_of(ctx, P)
    A = aid(a)
    by = acting(ctx, P, A)
    bid, name = (P.get('bank_account_id') or 'Not_id').strip(), (P.get('bank_account_name') or '').strip()
    bal = fnum(P.get('bank_account_balance'))
    if not name:
        return {'message': 'failure'}
    if bid == 'Not_id':
        new = ctx.insert('bank', A, {'bank_account_name': name, 'bank_account_balance': fmt(bal),
                                     'bank_account_updated_at': now_text()})
        ctx.hist(A, by, 'add_bank', slots_bank(ctx.get('bank', new)))
    else:
        b = ctx.get('bank', bid, A, live=True)
        if b is None:
            return {'message': 'failure'}
        ctx.update('bank', bid, A, {'bank_account_name': name, 'bank_account_balance': fmt(bal),
                                    'bank_account_updated_at': now_text()})
        ctx.hist(A, by, 'update_bank', slots_bank(b), slots_bank(ctx.get('bank', bid)))
    return {'message': 'success', 'bank': live(ctx, 'bank', A)}


def edit_employee(ctx, P):
    a = agent_of(ctx, P)
    A = aid(a)
    e = ctx.get('employee', P.get('employee_id', '0'), A, live=True)
    if e is None or not (P.get('employee_name') or '').strip():
        return {'message': 'failure'}
    old = slots_employee(e)
    ctx.update('employee', e['employee_id'], A, {
        'employee_name': P['employee_name'].strip(),
        'employee_designation': P.get('employee_designation', e['employee_designation']),
        'employee_salary': fmt(fnum(P.get('employee_salary', e['employee_salary']))),
        'employee_balance': fmt(fnum(P.get('employee_balance', e['employee_balance']))),
        'employee_updated_at': now_text()})
    ctx.hist(A, acting(ctx, P, A), 'update_employee', old, slots_employee(ctx.get('employee', e['employee_id'])))
    return {'message': 'success', 'update': ctx.marker_row(A)['employee']}


def change_employee_status(ctx, P):
    a = agent_of(ctx, P)
    e = ctx.get('employee', P.get('employee_id', '0'), aid(a), live=True)
    s = (P.get('employee_status') or '').strip()
    if e is None or s not in ('0', '1'):
        return 'failure'
    ctx.update('employee', e['employee_id'], aid(a), {'employee_status': s, 'employee_updated_at': now_text()})
    return 'success'


RESTORE = {'customer': 'csl', 'supplier': 'csl', 'lender': 'csl', 'product': 'product',
           'type': 'tbc', 'brand': 'tbc', 'category': 'tbc', 'bank': 'bank', 'user': 'user',
           'employee': 'employee'}


def restore(ctx, P):
    a = agent_of(ctx, P)
    A = aid(a)
    dtype = P.get('deleted_type', '')
    name = RESTORE.get(dtype[len('delete_'):]) if dtype.startswith('delete_') else None
    if name is None:
        return {'message': 'failure'}
    r = ctx.get(name, P.get('deleted_id', '0'), A)
    if r is None or not r['_deleted']:
        return {'message': 'failure'}
    if name == 'user' and user_by_mobile(ctx, r['user_mobile']) is not None:
        return {'message': 'failure'}
    if name == 'tbc' and ctx.q1('SELECT 1 FROM tbc WHERE _agent_id=? AND _deleted=0 AND tbc_type=? '
                                'AND tbc_name=?', (A, r['tbc_type'], r['tbc_name'])):
        return {'message': 'failure'}
    idk = ENT[name][1]
    ctx.update(name, r[idk], A, {'_deleted': 0})
    for h in ctx.q('SELECT history_id FROM history WHERE _agent_id=? AND history_type=? AND '
                   'history_deleted_item_id=?', (A, dtype, str(r[idk]))):
        ctx.update('history', h['history_id'], A, {'history_deleted_item_id': '0'})
    return {'message': 'success', 'result': [project(name, ctx.get(name, r[idk]))]}


# ---------------------------------------------------------------- H: online deletes of transactions

def delete_trans(types):
    def run(ctx, P):
        a = agent_of(ctx, P)
        A = aid(a)
        tid = (P.get('trans_id') or '0').strip()
        if ledger.reverse(ctx, A, tid, types):
            return 'success'
        gone = ctx.q1("SELECT 1 FROM deletions WHERE _agent_id=? AND entity='transactions' AND item_id=?",
                      (A, str(int(fnum(tid)))))
        return 'success' if gone else 'failure'
    return run


# ---------------------------------------------------------------- I: fund transfer

@idempotent('send_money')
def send_money(ctx, P):
    a = agent_of(ctx, P)
    A = aid(a)
    s = ctx.get('user', P.get('user_id', '0'), A, live=True)
    r = ctx.get('user', P.get('receiver_id', '0'), A, live=True)
    amount = fnum(P.get('amount'))
    if s is None or r is None or s['user_id'] == r['user_id'] or amount <= 0:
        return {'message': 'failure'}
    ctx.insert('fund', A, {'fund_sender_id': str(s['user_id']), 'fund_sender': s['user_name'],
                           'fund_sender_bn': s['user_name_bn'], 'fund_receiver_id': str(r['user_id']),
                           'fund_receiver': r['user_name'], 'fund_receiver_bn': r['user_name_bn'],
                           'fund_amount': fmt(amount), 'fund_send_time': now_text(),
                           'fund_receive_time': '', '_state': 'pending'})
    return {'message': 'success', 'fund': fetch_fund_transfer(ctx, {'type': 'send', 'user_id': str(s['user_id'])})}


def receive_money(ctx, P):
    f = ctx.get('fund', P.get('fund_id', '0'))
    if f is None:
        return 'failure'
    if f['_state'] != 'pending':
        return f['_state']
    A = f['_agent_id']
    amount = fnum(f['fund_amount'])
    s, r = ctx.get('user', f['fund_sender_id'], A), ctx.get('user', f['fund_receiver_id'], A)
    if s is None or r is None:
        return 'failure'
    now = now_text()
    ctx.update('fund', f['fund_id'], A, {'_state': 'received', 'fund_receive_time': now})
    for u, other, ttype, sign in ((s, r, 'sendMoney', -1), (r, s, 'receiveMoney', 1)):
        nb = fnum(ctx.get('user', u['user_id'])['user_balance']) + sign * amount
        ctx.update('user', u['user_id'], A, {'user_balance': fmt(nb)})
        ledger.server_row(ctx, A, {
            'trans_type': ttype, 'trans_by_id': str(u['user_id']), 'trans_payment_type': 'cash',
            'trans_paid_amount': fmt(amount), 'trans_by_balance': fmt(nb),
            'trans_for_id': str(other['user_id']), 'trans_for_name': other['user_name'],
            'trans_unique': '%s+%s' % (ttype, f['fund_id'])})
    return 'success'


def cancel_send_money(ctx, P):
    f = ctx.get('fund', P.get('fund_id', '0'))
    if f is None:
        return 'failure'
    if f['_state'] == 'pending':
        ctx.update('fund', f['fund_id'], f['_agent_id'], {'_state': 'canceled'})
        return 'canceled'
    return f['_state']


# ---------------------------------------------------------------- J: lookups, references, reports

SUGGEST = {'address': ("SELECT csl_address v FROM csl WHERE _agent_id=? AND _deleted=0", ()),
           'product': ("SELECT product_name v FROM product WHERE _agent_id=? AND _deleted=0", ()),
           'brand': ("SELECT tbc_name v FROM tbc WHERE _agent_id=? AND _deleted=0 AND tbc_type='brand'", ()),
           'category': ("SELECT tbc_name v FROM tbc WHERE _agent_id=? AND _deleted=0 AND tbc_type='category'", ()),
           'type': ("SELECT tbc_name v FROM tbc WHERE _agent_id=? AND _deleted=0 AND tbc_type='type'", ())}


def fetch_suggestions(ctx, P):
    A = aid(agent_of(ctx, P))
    q = SUGGEST.get(P.get('type', ''))
    if q is None:
        return []
    rs = ctx.q('SELECT v, COUNT(*) n FROM (%s) WHERE v<>\'\' GROUP BY v ORDER BY n DESC, v LIMIT 500' % q[0],
               (A,) + q[1])
    return [{'suggestion_name': r['v'], 'suggestion_name_bn': r['v'], 'suggestion_tag': '',
             'suggestion_tag_bn': ''} for r in rs]


def fetch_district(ctx, P):
    return [{'district_id': str(r['district_id']), 'district_name': r['district_name'],
             'district_name_bn': r['district_name_bn']}
            for r in ctx.q('SELECT * FROM district ORDER BY district_name')]


def fetch_upazila(ctx, P):
    d = (P.get('district_name') or '').strip()
    rs = ctx.q('SELECT u.* FROM upazila u WHERE u.district_name IN (SELECT district_name FROM district '
               'WHERE district_name=? OR district_name_bn=?) OR u.district_name=? ORDER BY upazila_name',
               (d, d, d))
    return [{'upazila_id': str(r['upazila_id']), 'upazila_name': r['upazila_name'],
             'upazila_name_bn': r['upazila_name_bn']} for r in rs]


def fetch_user_manual_link(ctx, P):
    return [{'um_link': str(x)} for x in CONFIG.get('user_manual_links', [])]


def fetch_reference(ctx, P):
    A = aid(agent_of(ctx, P))
    rs = ctx.q('SELECT * FROM agent WHERE _ref_mobile IN (SELECT user_mobile FROM app_user WHERE _agent_id=?) '
               'ORDER BY agent_id DESC', (A,))
    return [{'agent_name': r['agent_name'] or '', 'agent_name_bn': r['agent_name_bn'] or '',
             'agent_created_at': r['agent_created_at'] or ''} for r in rs]


def use_reference(ctx, P):
    a = agent_of(ctx, P)
    A = aid(a)
    if a['agent_status'] != '0':
        return 'failure'
    u = user_by_mobile(ctx, P.get('reference'))
    if u is None or int(u['_agent_id']) == A:
        return 'incorrect'
    ctx.update('agent', A, A, {'agent_status': '1', '_ref_mobile': u['user_mobile'],
                               'agent_updated_at': now_text()})
    return 'success'


from report import fetch_report, take_snapshot  # noqa: E402  (report needs the helpers above)


def bkash_page(ctx, P):
    """Billing stand-in: no payment can be made here, so it always answers unpaid."""
    return ('<!DOCTYPE html><html><head><meta charset="utf-8"><title>Payment</title></head><body>'
            '<p>Payment unavailable: unpaid.</p><script>'
            'if (window.Android && Android.onError) { Android.onError("unpaid"); }'
            '</script></body></html>', 'text/html')


ROUTES = {
    # A
    'user/login.php': login, 'agent/registration.php': registration,
    'others/check_number.php': check_number, 'others/check_otp.php': check_otp,
    'user/change_password.php': change_password, 'user/fetch_user.php': fetch_user,
    'user/add_user.php': add_edit_user, 'user/edit_user.php': add_edit_user,
    'user/change_status.php': change_user_status, 'user/delete_user.php': delete_user,
    'user/update_user_printer.php': update_user_printer,
    # B
    'agent/agent_info.php': agent_info, 'agent/update_agent.php': update_agent,
    'agent/update_agent_sms.php': update_agent_sms,
    'agent/update_agent_sms_sender.php': update_agent_sms_sender,
    'agent/buy_validity.php': buy_validity, 'others/recharge_history.php': recharge_history,
    'others/submit_sms.php': submit_sms, 'others/update_trans_sms.php': update_trans_sms,
    # C
    'others/check_updates.php': check_updates, 'transactions/fetch_transactions.php': fetch_transactions,
    # D
    'transactions/update_transactions.php': pull_transactions,
    'expenses/update_expenses.php': pull_children('expense', 'exp_trans_id', 'exp_created_at', 'expenses'),
    'csl/update_csl.php': pull_master('csl', 'csl_updated_at', 'csl'),
    'product/update_product.php': pull_master('product', 'product_updated_at', 'product'),
    'tbc/update_tbc.php': pull_master('tbc', 'tbc_updated_at', 'tbc'),
    'history/update_history.php': pull_history,
    'bankAccount/update_bank_account.php': pull_master('bank', 'bank_updated_at', 'bank'),
    'others/update_psh.php': pull_children('psh', 'psh_trans_id', 'psh', 'psh'),
    'fundTransfer/update_fund_transfer.php': pull_fund,
    'employee/update_employee.php': pull_master('employee', 'updated_at', 'employee', 'employee_id'),
    'employee/update_salary.php': pull_children('salary', 'salary_trans_id', 'created_at', 'salary'),
    # E
    'csl/submit_csl.php': push_csl, 'product/add_product.php': push_products,
    'product/update_product_rate.php': update_product_rate, 'tbc/submit_tbc.php': push_tbc,
    'employee/submit_employee.php': push_employees, 'ssppr/submit_ssppr.php': push_ssppr,
    'payment/submit_payment.php': push_payments, 'expenses/submit_expenses.php': push_expenses,
    'employee/submit_salary.php': push_salary, 'transactions/submit_dw.php': push_dw,
    'ownerTransaction/submit_owner_transaction2.php': owner_transaction,
    'history/submit_offline_history.php': submit_offline_history,
    # F
    'csl/fetch_customer.php': fetch_csl_type('customer'),
    'csl/fetch_supplier.php': fetch_csl_type('supplier'),
    'csl/fetch_lender.php': fetch_csl_type('lender'), 'csl/fetch_csl.php': fetch_all('csl'),
    'product/fetch_product.php': fetch_product, 'tbc/fetch_tbc.php': fetch_all('tbc'),
    'bankAccount/fetch_bank_account.php': fetch_all('bank'),
    'employee/fetch_employee.php': fetch_all('employee'),
    'expenses/fetch_expenses.php': fetch_expenses, 'expenses/fetch_expenses_item.php': fetch_expenses_item,
    'history/fetch_history.php': fetch_history, 'csl/fetch_csl_trans.php': fetch_csl_trans,
    'csl/fetch_csl_statement.php': fetch_csl_statement,
    'product/fetch_product_ledger.php': fetch_product_ledger,
    'fundTransfer/fetch_fund_transfer.php': fetch_fund_transfer,
    # G
    'csl/edit_csl.php': edit_csl, 'csl/update_csl_image.php': update_csl_image,
    'csl/delete_csl.php': delete_csl,
    'product/edit_product.php': edit_product, 'product/change_status.php': change_product_status,
    'product/delete_product.php': delete_product,
    'tbc/edit_tbc.php': edit_tbc, 'tbc/delete_tbc.php': delete_tbc,
    'bankAccount/add_bank_account.php': add_edit_bank, 'bankAccount/edit_bank_account.php': add_edit_bank,
    'bankAccount/delete_bank_account.php': idempotent('delete_bank')(
        delete_master('bank', 'bank_account_id', lambda r: 'delete_bank', slots_bank)),
    'employee/edit_employee.php': edit_employee,
    'employee/change_employee_status.php': change_employee_status,
    'employee/delete_employee.php': delete_master('employee', 'employee_id', lambda r: 'delete_employee',
                                                  slots_employee),
    'others/restore.php': restore,
    # H
    'ssppr/delete_ssppr.php': delete_trans(ledger.SSPPR),
    'payment/delete_payment.php': delete_trans(ledger.PAYMENTS),
    'transactions/delete_dw.php': delete_trans(('Deposit', 'Withdraw')),
    'expenses/delete_expenses.php': delete_trans(('Expenses',)),
    'employee/delete_salary.php': delete_trans(('Salary',)),
    'ownerTransaction/delete_owner_transaction.php': delete_trans(('OR_Payment', 'OP_Payment')),
    # I
    'fundTransfer/send_money.php': send_money, 'fundTransfer/receive_money.php': receive_money,
    'fundTransfer/cancel_send_money.php': cancel_send_money,
    # J
    'fetch_suggestions.php': fetch_suggestions, 'others/fetch_district.php': fetch_district,
    'others/fetch_upazila.php': fetch_upazila, 'others/fetch_user_manual_link.php': fetch_user_manual_link,
    'others/fetch_reference.php': fetch_reference, 'others/use_reference.php': use_reference,
    'report/fetch_report.php': fetch_report,
}
# absolute URLs outside ROOT_URL (path on app-backend.example)
ABSOLUTE = {'/mt_all/send_sms_h2.php': send_sms,
            '/mt_all/admin/app_info/app_info.php': app_info,
            '/bKash/payment.php': bkash_page}
