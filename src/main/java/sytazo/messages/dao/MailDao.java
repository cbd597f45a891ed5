/*
 * Queries and prunes the mail table through the inherited ORMLite dao, mostly ordered by the
 * created column, so "last" means newest and "first" means oldest. Accounts are matched on the
 * account_id foreign column by passing the Account object itself. Every method catches
 * SQLException, prints it and returns null or nothing, so a failed single-mail lookup looks like
 * no match.
 */
package sytazo.messages.dao;

import sytazo.messages.model.Account;
import sytazo.messages.model.Mail;
import sytazo.messages.model.dto.Filter;
import sytazo.messages.utils.Utils;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class MailDao extends OrmLiteDao<Mail> {
    
    private static final String TAG = MailDao.class.getSimpleName();

    protected MailDao(Context context) {
        super(Mail.class, context);
    }

    public List<Mail> findByOffsetAndLimit(int offset, int limit) {
        List<Mail> list = null;
        try {
            // Newest mails first across all accounts; offset rows are skipped and at most limit
            // are returned.
            list = dao.queryBuilder().limit((long) limit).offset(offset).orderBy("created", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public Mail findLastOneByAccount(Account account) {
        Mail mail = null;
        try {
            mail = dao.queryBuilder().orderBy("created", false).where().eq("account_id", account).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return mail;
    }

    public Mail findLastOneByAccountAndType(Account account, String type) {
        Mail mail = null;
        try {
            // Same as findLastOneByAccount but limited to one type value, such as the "incoming"
            // or "outgoing" used by the filter below.
            mail = dao.queryBuilder().orderBy("created", false).where().eq("account_id", account).and().eq("type", type).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return mail;
    }

    public void deleteNotLinked() {
        try {
            // Mails whose account_id is null are loaded first, then each one is removed through
            // the inherited delete.
            List<Mail> list = dao.queryBuilder().where().isNull("account_id").query();
            for (Mail mail : list) {
                delete(mail);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Mail findByAccountAndMessageIdAndType(final Mail mail) {
        Mail stored = null;
        try {
            // Matches on the account, messageId and type of the given mail. With no ordering, the
            // returned match is whichever row the database yields first.
            List<Mail> list = dao.queryBuilder().where().eq("account_id", mail.getAccount()).and().eq("messageId", mail.getMessageId()).and().eq("type", mail.getType()).query();
            if (Utils.isNotEmpty(list)) {
                stored = list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return stored;
    }

    public Mail findLastOneByAccountAndTypeAndState(Account account, String type, String state) {
        Mail mail = null;
        try {
            // Newest mail of the account with this type and state; the next method runs the same
            // query ascending to get the oldest.
            mail = dao.queryBuilder().orderBy("created", false).where().eq("account_id", account).and().eq("type", type).and().eq("state", state).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return mail;
    }
    
    public Mail findFirstOneByAccountAndTypeAndState(Account account, String type, String state) {
        Mail mail = null;
        try {
            mail = dao.queryBuilder().orderBy("created", true).where().eq("account_id", account).and().eq("type", type).and().eq("state", state).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return mail;
    }

    public List<Mail> search(String filter) {
        List<Mail> list = null;
        try {
            // Substring match: the filter is wrapped in % on both sides and bound through
            // SelectArg, and a mail matches when any of the eight address or alias columns
            // contains it. Results come newest first, with no limit.
            list = dao.queryBuilder().orderBy("created", false).where()
                    .like("from", new SelectArg("%" + filter + "%")).or()
                    .like("to", new SelectArg("%" + filter + "%")).or()
                    .like("bcc", new SelectArg("%" + filter + "%")).or()
                    .like("cc", new SelectArg("%" + filter + "%")).or()
                    .like("ccAlias", new SelectArg("%" + filter + "%")).or()
                    .like("bccAlias", new SelectArg("%" + filter + "%")).or()
                    .like("fromAlias", new SelectArg("%" + filter + "%")).or()
                    .like("toAlias", new SelectArg("%" + filter + "%")).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<Mail> findByOffsetAndLimitAndAccount(int offset, int limit, Account account) {
        List<Mail> list = null;
        try {
            list = dao.queryBuilder().limit((long) limit).offset(offset).orderBy("created", false).where().eq("account_id", account).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<Mail> findByOffsetAndLimitAndFilter(int offset, int limit, Filter filter) {
        List<Mail> list = null;
        try {
            QueryBuilder<Mail, Long> queryBuilder = dao.queryBuilder();
            Where<Mail, Long> where = queryBuilder.limit((long) limit).offset(offset).orderBy("created", false).where();
            // clauses counts the top-level conditions pushed onto the where, unjoined, so that
            // and(clauses) can join them at the end.
            int clauses = 0;

            Account account = filter.getAccount();
            if (account != null) {
                where.eq("account_id", account);
                clauses++;
            }

            // type
            if (!filter.isIncoming() || !filter.isOutgoing()) {
                if (filter.isIncoming()) {
                    where.eq("type", "incoming");
                    clauses++;
                } else if (filter.isOutgoing()) {
                    where.eq("type", "outgoing");
                    clauses++;
                }
            }

            // state
            if (!filter.isRead() || !filter.isUnread()) {
                if (filter.isRead()) {
                    where.eq("state", "read");
                    clauses++;
                } else if (filter.isUnread()) {
                    where.eq("state", "unread");
                    clauses++;
                }
            }

            // query
            String query = filter.getQuery();
            if (Utils.isNotEmpty(query)) {
                // ors counts the like conditions pushed for the text query; each selected field
                // adds two, the address column and its alias column.
                int ors = 0;
                if (filter.isFrom()) {
                    where.like("from", new SelectArg("%" + query + "%"));
                    where.like("fromAlias", new SelectArg("%" + query + "%"));
                    ors += 2;
                }
                if (filter.isTo()) {
                    where.like("to", new SelectArg("%" + query + "%"));
                    where.like("toAlias", new SelectArg("%" + query + "%"));
                    ors += 2;
                }
                if (filter.isCc()) {
                    where.like("cc", new SelectArg("%" + query + "%"));
                    where.like("ccAlias", new SelectArg("%" + query + "%"));
                    ors += 2;
                }
                if (filter.isBcc()) {
                    where.like("bcc", new SelectArg("%" + query + "%"));
                    where.like("bccAlias", new SelectArg("%" + query + "%"));
                    ors += 2;
                }
                // or(ors) folds the last ors conditions into one clause. Example: with an account,
                // incoming only, and from plus to selected, the account and type conditions make 2
                // clauses, the four likes become one OR, clauses reaches 3, and and(3) gives
                // account AND type AND (from OR fromAlias OR to OR toAlias). With no field
                // selected, ors stays 0 and the text is ignored.
                if (ors > 1) {
                    clauses++;
                    where.or(ors);
                }
            }

            if (clauses > 1) {
                where.and(clauses);
            }

            if (clauses > 0) {
                String sql = where.getStatement();
                Log.d(TAG, sql);
                
                queryBuilder.setWhere(where);
          
                list = queryBuilder.query();
            } else {
                // With no condition at all, a fresh builder runs the plain page with the same
                // limit, offset and newest-first order.
                list = dao.queryBuilder().limit((long) limit).offset(offset).orderBy("created", false).query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }
    
}
