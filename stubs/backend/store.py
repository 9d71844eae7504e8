# Stand-in for the app's backend: a small working replacement, written from the app's callers
# (see ../../../shared/notes/backend.md). This file is its store: the SQLite schema generated from
# the entity registry, the per-agent update markers, generic row helpers, the history writer,
# deletion log and idempotency table. Every value the app reads is kept and returned as text.
import datetime
import json
import math
import re
import sqlite3

# name: (table, id key, row keys the app reads (id first), numeric keys, marker set, soft delete)
def _keys(s):
    return s.split()

ENT = {
    'agent': ('agent', 'agent_id', _keys('''agent_id agent_name agent_name_bn agent_district
        agent_district_bn agent_upazila agent_upazila_bn agent_address agent_address_bn
        agent_category agent_mobile1 agent_mobile2 agent_sms agent_sms_sender agent_sms_updated_by
        agent_status agent_validity agent_balance agent_others_balance agent_vat agent_vat_percent
        agent_vat_updated_by agent_created_at agent_updated_at'''),
        _keys('agent_sms agent_status agent_balance agent_others_balance agent_vat agent_vat_percent'),
        'agent', False),
    'user': ('app_user', 'user_id', _keys('''user_id user_name user_name_bn user_mobile user_password
        user_type user_agent_id user_balance user_status user_permissions user_printer user_entry_by
        user_entry_by_bn user_created_at user_updated_at'''),
        _keys('user_agent_id user_balance user_status user_printer'), 'user', True),
    'csl': ('csl', 'csl_id', _keys('''csl_id csl_type csl_code csl_name csl_address csl_mobile
        csl_balance csl_discount csl_sms csl_status csl_image csl_by csl_by_bn csl_updated_at'''),
        _keys('csl_code csl_balance csl_discount csl_sms csl_status'), 'csl', True),
    'product': ('product', 'product_id', _keys('''product_id product_name product_code product_type
        product_brand product_category product_tp product_mrp product_unit product_stock
        product_status product_qr product_update_by product_update_by_bn product_updated_at'''),
        _keys('product_tp product_mrp product_stock product_status'), 'product', True),
    'tbc': ('tbc', 'tbc_id', _keys('tbc_id tbc_name tbc_type tbc_updated_at'), [], 'tbc', True),
    'bank': ('bank_account', 'bank_account_id', _keys('''bank_account_id bank_account_name
        bank_account_balance bank_account_updated_at'''), ['bank_account_balance'], 'bank', True),
    'employee': ('employee', 'employee_id', _keys('''employee_id employee_code employee_name
        employee_designation employee_status employee_salary employee_balance employee_by
        employee_by_bn employee_created_at employee_updated_at'''),
        _keys('employee_code employee_status employee_salary employee_balance'), 'employee', True),
    'trans': ('transactions', 'trans_id', _keys('''trans_id trans_type trans_date_time trans_code
        trans_by_id trans_by_name trans_by_name_bn trans_by_balance trans_payment_type
        trans_bank_account_id trans_bank_account_name trans_bank_balance trans_others_balance
        trans_others_specify trans_for_id trans_for_code trans_for_name trans_for_address
        trans_for_mobile trans_for_balance_old trans_for_balance_new trans_sub_total trans_vat
        trans_discount trans_transport trans_labour trans_interest trans_total trans_paid_amount
        trans_note trans_sms trans_created_at trans_unique'''),
        _keys('''trans_code trans_by_id trans_by_balance trans_bank_account_id trans_bank_balance
        trans_others_balance trans_for_id trans_for_code trans_for_balance_old trans_for_balance_new
        trans_sub_total trans_vat trans_discount trans_transport trans_labour trans_interest
        trans_total trans_paid_amount trans_sms'''), 'transactions', False),
    'psh': ('psh', '_psh_id', _keys('''_psh_id psh_trans_id psh_for_id psh_type psh_product_id
        psh_product_name psh_product_code psh_product_type psh_product_brand psh_product_category
        psh_product_quantity psh_product_quantity_bonus psh_product_unit psh_product_tp
        psh_product_value psh_product_new_stock psh_date_time psh_created_at'''),
        _keys('''psh_trans_id psh_for_id psh_product_id psh_product_quantity
        psh_product_quantity_bonus psh_product_tp psh_product_value psh_product_new_stock'''),
        'psh', False),
    'expense': ('expense', 'exp_id', _keys('exp_id exp_trans_id exp_item exp_amount exp_created_at'),
        _keys('exp_trans_id exp_amount'), 'expenses', False),
    'salary': ('salary', '_salary_id', _keys('''_salary_id salary_trans_id salary_employee_id
        salary_employee salary_designation salary_salary salary_bonus salary_note salary_month
        salary_by_id salary_by_name salary_by_name_bn salary_created_at'''),
        _keys('salary_trans_id salary_employee_id salary_salary salary_bonus salary_by_id'),
        'salary', False),
    'fund': ('fund_transfer', 'fund_id', _keys('''fund_id fund_sender_id fund_sender fund_sender_bn
        fund_receiver_id fund_receiver fund_receiver_bn fund_amount fund_send_time
        fund_receive_time'''), _keys('fund_sender_id fund_receiver_id fund_amount'),
        'fundTransfer', False),
    'history': ('history', 'history_id', ['history_id', 'history_type', 'history_by',
        'history_by_bn', 'history_by_id', 'history_status', 'history_deleted_item_id']
        + ['history_old_col_%d' % i for i in range(1, 11)]
        + ['history_new_col_%d' % i for i in range(1, 11)] + ['history_created_at'],
        _keys('history_by_id history_status history_deleted_item_id'), 'history', False),
    'at': ('agent_account', '_at_id', _keys('''_at_id at_user_name at_user_name_bn at_type at_trx_id
        at_amount at_balance at_msg_to at_msg_to_address at_msg_body at_created_at'''),
        _keys('at_amount at_balance'), 'agent', False),
}
# server-only columns per entity (besides _agent_id, _changed_at, _deleted)
EXTRA = {'agent': ['_ref_mobile'], 'csl': ['_push_key'], 'product': ['_push_key'],
         'employee': ['_push_key'], 'fund': ['_state', '_unique'], 'at': ['_at_unique']}

MARKER_SETS = ['agent', 'user', 'csl', 'bank', 'product', 'tbc', 'psh', 'history', 'transactions',
               'expenses', 'fundTransfer', 'employee', 'salary']

SUPPORT_DDL = '''
CREATE TABLE IF NOT EXISTS tbl_update (update_id INTEGER PRIMARY KEY, %s, _last TEXT);
CREATE TABLE IF NOT EXISTS deletions (id INTEGER PRIMARY KEY AUTOINCREMENT, _agent_id INTEGER,
    entity TEXT, item_id TEXT, marker TEXT);
CREATE TABLE IF NOT EXISTS otp (mobile TEXT PRIMARY KEY, code TEXT, expires_at TEXT,
    created_at TEXT);
CREATE TABLE IF NOT EXISTS sms_outbox (id INTEGER PRIMARY KEY AUTOINCREMENT, mobile TEXT,
    number TEXT, message TEXT, msg_unique TEXT, user_id TEXT, agent_id TEXT, source TEXT,
    created_at TEXT);
CREATE TABLE IF NOT EXISTS idempotency (_agent_id TEXT, endpoint TEXT, ukey TEXT, response TEXT,
    PRIMARY KEY (_agent_id, endpoint, ukey));
CREATE TABLE IF NOT EXISTS report_snapshot (_agent_id INTEGER, date TEXT, data TEXT,
    PRIMARY KEY (_agent_id, date));
CREATE TABLE IF NOT EXISTS district (district_id INTEGER PRIMARY KEY, district_name TEXT,
    district_name_bn TEXT);
CREATE TABLE IF NOT EXISTS upazila (upazila_id INTEGER PRIMARY KEY, district_name TEXT,
    upazila_name TEXT, upazila_name_bn TEXT);
''' % ', '.join('"%s" TEXT' % m for m in MARKER_SETS)


class Fail(Exception):
    """Raised by a handler to answer with a given body (default: failure)."""
    def __init__(self, body='failure'):
        super().__init__(body)
        self.body = body


def open_db(path):
    db = sqlite3.connect(path, check_same_thread=False, isolation_level=None)
    db.row_factory = sqlite3.Row
    db.execute('PRAGMA journal_mode=WAL')
    db.execute('PRAGMA foreign_keys=OFF')
    for name, (table, idk, keys, numk, mset, soft) in ENT.items():
        cols = ['"%s" INTEGER PRIMARY KEY AUTOINCREMENT' % idk]
        cols += ['"%s" TEXT' % k for k in keys[1:]]
        cols += ['_agent_id INTEGER', '_changed_at TEXT', '_deleted INTEGER DEFAULT 0']
        cols += ['"%s" TEXT' % k for k in EXTRA.get(name, [])]
        db.execute('CREATE TABLE IF NOT EXISTS %s (%s)' % (table, ', '.join(cols)))
        db.execute('CREATE INDEX IF NOT EXISTS ix_%s_agent ON %s (_agent_id, _changed_at)'
                   % (table, table))
    db.execute('CREATE INDEX IF NOT EXISTS ix_user_mobile ON app_user (user_mobile)')
    db.execute('CREATE INDEX IF NOT EXISTS ix_trans_unique ON transactions '
               '(_agent_id, trans_type, trans_unique)')
    db.execute('CREATE INDEX IF NOT EXISTS ix_psh_trans ON psh (psh_trans_id)')
    db.execute('CREATE INDEX IF NOT EXISTS ix_psh_product ON psh (psh_product_id)')
    db.executescript(SUPPORT_DDL)
    return db


# ---------- values ----------

def fnum(v):
    """Text from the app (or the store) to a number; blank or '.' count as 0."""
    try:
        x = float(str(v).strip() or 0)
    except ValueError:
        return 0.0
    return x if math.isfinite(x) else 0.0


def fmt(x):
    x = round(float(x), 6)
    if x == int(x):
        return str(int(x))
    return ('%.6f' % x).rstrip('0').rstrip('.')


def now_text():
    return datetime.datetime.now().strftime('%Y-%m-%d %H:%M:%S')


DATE_RE = re.compile(r'^\d{4}-\d{2}-\d{2}')


def project(name, row):
    """A stored row as the app reads it: every key present, every value a string."""
    table, idk, keys, numk, _, _ = ENT[name]
    out = {}
    for k in keys:
        if k.startswith('_'):
            continue
        v = row[k] if k in row.keys() else None
        if v is None or v == '':
            out[k] = '0' if (k in numk or k == idk) else ''
        else:
            out[k] = str(v)
    return out


def rows(name, sql_rows):
    return [project(name, r) for r in sql_rows]


# ---------- request context: markers and writes ----------

class Ctx:
    """One request: one marker value per agent, shared by every change it makes."""

    def __init__(self, db):
        self.db = db
        self._markers = {}
        self.touched = {}

    def q(self, sql, args=()):
        return self.db.execute(sql, args).fetchall()

    def q1(self, sql, args=()):
        return self.db.execute(sql, args).fetchone()

    def marker(self, agent_id):
        agent_id = int(agent_id)
        if agent_id not in self._markers:
            r = self.q1('SELECT _last FROM tbl_update WHERE update_id=?', (agent_id,))
            now = datetime.datetime.now()
            if r and r['_last']:
                last = datetime.datetime.strptime(r['_last'], '%Y-%m-%d %H:%M:%S.%f')
                if now <= last:
                    now = last + datetime.timedelta(microseconds=1)
            self._markers[agent_id] = now.strftime('%Y-%m-%d %H:%M:%S.%f')
        return self._markers[agent_id]

    def bump(self, agent_id, *sets):
        m = self.marker(agent_id)
        self.touched.setdefault(int(agent_id), set()).update(sets)
        return m

    def finish(self):
        """Write the markers of every touched set (called before commit)."""
        for agent_id, sets in self.touched.items():
            m = self._markers[agent_id]
            if not self.q1('SELECT 1 FROM tbl_update WHERE update_id=?', (agent_id,)):
                self.db.execute('INSERT INTO tbl_update (update_id) VALUES (?)', (agent_id,))
            cols = ', '.join('"%s"=?' % s for s in sorted(sets))
            self.db.execute('UPDATE tbl_update SET %s, _last=? WHERE update_id=?' % cols,
                            [m] * len(sets) + [m, agent_id])

    # generic entity operations
    def get(self, name, item_id, agent_id=None, live=False):
        table, idk = ENT[name][0], ENT[name][1]
        sql = 'SELECT * FROM %s WHERE "%s"=?' % (table, idk)
        args = [str(item_id).strip()]
        if agent_id is not None:
            sql += ' AND _agent_id=?'
            args.append(int(agent_id))
        if live:
            sql += ' AND _deleted=0'
        return self.q1(sql, args)

    def insert(self, name, agent_id, fields):
        table, idk, keys, numk, mset, _ = ENT[name]
        vals = {}
        for k in keys[1:]:
            v = fields.get(k)
            vals[k] = ('0' if k in numk else '') if v is None else str(v)
        for k in EXTRA.get(name, []):
            if k in fields:
                vals[k] = fields[k]
        vals['_agent_id'] = int(agent_id)
        vals['_changed_at'] = self.bump(agent_id, mset)
        cols = list(vals)
        cur = self.db.execute('INSERT INTO %s (%s) VALUES (%s)' % (
            table, ', '.join('"%s"' % c for c in cols), ', '.join('?' * len(cols))),
            [vals[c] for c in cols])
        return cur.lastrowid

    def update(self, name, item_id, agent_id, fields):
        table, idk, keys, numk, mset, _ = ENT[name]
        fields = dict(fields)
        fields['_changed_at'] = self.bump(agent_id, mset)
        cols = list(fields)
        self.db.execute('UPDATE %s SET %s WHERE "%s"=?' % (
            table, ', '.join('"%s"=?' % c for c in cols), idk),
            [fields[c] for c in cols] + [str(item_id)])

    def log_deletion(self, agent_id, entity_set, item_id):
        m = self.bump(agent_id, entity_set)
        self.db.execute('INSERT INTO deletions (_agent_id, entity, item_id, marker) VALUES (?,?,?,?)',
                        (int(agent_id), entity_set, str(item_id), m))

    def soft_delete(self, name, item_id, agent_id):
        self.update(name, item_id, agent_id, {'_deleted': 1})
        self.log_deletion(agent_id, ENT[name][4], item_id)

    def deleted_since(self, agent_id, entity_set, since, still=None):
        """Ids deleted after `since`; `still(id)` filters those that are still deleted now."""
        if DATE_RE.match(since or ''):
            rs = self.q('SELECT DISTINCT item_id FROM deletions WHERE _agent_id=? AND entity=? '
                        'AND marker>?', (int(agent_id), entity_set, since))
        else:
            rs = self.q('SELECT DISTINCT item_id FROM deletions WHERE _agent_id=? AND entity=?',
                        (int(agent_id), entity_set))
        return [r['item_id'] for r in rs if still is None or still(r['item_id'])]

    def changed_since(self, name, agent_id, since, extra='', args=()):
        table = ENT[name][0]
        sql = 'SELECT * FROM %s WHERE _agent_id=? AND _deleted=0' % table
        a = [int(agent_id)]
        if DATE_RE.match(since or ''):
            sql += ' AND _changed_at>?'
            a.append(since)
        return self.q(sql + ' ' + extra, a + list(args))

    def marker_row(self, agent_id):
        r = self.q1('SELECT * FROM tbl_update WHERE update_id=?', (int(agent_id),))
        out = {'update_id': str(agent_id)}
        pending = self.touched.get(int(agent_id), set())
        for s in MARKER_SETS:
            if s in pending:
                out[s] = self._markers[int(agent_id)]
            else:
                out[s] = (r[s] if r and r[s] else '0')
        return out

    def current_marker(self, agent_id, mset):
        return self.marker_row(agent_id)[mset]

    # ---------- history ----------
    def hist(self, agent_id, by, htype, old, new=None, deleted_id='0'):
        """by = (user_id, name, name_bn); old/new = slot lists (new '' for add_/delete_)."""
        f = {'history_type': htype, 'history_by': by[1], 'history_by_bn': by[2],
             'history_by_id': by[0] or '0', 'history_status': '0',
             'history_deleted_item_id': str(deleted_id or '0'), 'history_created_at': now_text()}
        new = new or []
        for i in range(10):
            f['history_old_col_%d' % (i + 1)] = str(old[i]) if i < len(old) else ''
            f['history_new_col_%d' % (i + 1)] = str(new[i]) if i < len(new) else ''
        return self.insert('history', agent_id, f)

    # ---------- idempotency of online calls that send a `unique` token ----------
    def idem_get(self, agent_id, endpoint, ukey):
        r = self.q1('SELECT response FROM idempotency WHERE _agent_id=? AND endpoint=? AND ukey=?',
                    (str(agent_id), endpoint, ukey))
        return None if r is None else json.loads(r['response'])

    def idem_put(self, agent_id, endpoint, ukey, response):
        self.db.execute('INSERT OR REPLACE INTO idempotency VALUES (?,?,?,?)',
                        (str(agent_id), endpoint, ukey, json.dumps(response)))


# history slot lists per entity (HistoryAdapter order)
def slots_csl(r):
    return [r['csl_name'], r['csl_code'], r['csl_address'], r['csl_mobile'], r['csl_discount'],
            r['csl_balance'], r['csl_sms']]


def slots_product(r):
    return [r['product_name'], r['product_code'], r['product_brand'], r['product_category'],
            r['product_type'], r['product_tp'], r['product_mrp'], r['product_stock'],
            r['product_unit']]


def slots_bank(r):
    return [r['bank_account_name'], r['bank_account_balance']]


def slots_user(r):
    return [r['user_name'], r['user_name_bn'], r['user_mobile'], r['user_balance'], r['user_type'],
            r['user_permissions']]


def slots_employee(r):
    return [r['employee_name'], r['employee_code'], r['employee_designation'],
            r['employee_salary'], r['employee_balance']]


def slots_agent(r):
    return [r['agent_name'], r['agent_name_bn'], r['agent_district'], r['agent_district_bn'],
            r['agent_upazila'], r['agent_upazila_bn'], r['agent_address'], r['agent_address_bn'],
            r['agent_mobile1'], r['agent_others_balance']]
