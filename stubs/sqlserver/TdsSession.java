// SQL Server stand-in for the app's tests and local runs: one client connection speaking TDS 7.1 (what
// jTDS 1.3.1 uses as "TDS 8.0"): pre-login, login, SQL batches and the RPCs jTDS sends for prepared
// statements (sp_prepare / sp_execute), each statement run
// on this session's own H2 connection.
package sqlserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.Socket;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves one client socket: reads TDS messages packet by packet, answers an optional pre-login,
 * requires a LOGIN7 before anything else, then loops over SQL batches, RPC batches and cancels.
 * The loop ends on any other message type, end of stream or an I/O error; the session then reports
 * itself ended to the server and closes both the socket and the H2 connection. Each reply is built
 * whole in a Buf before being split into reply packets. State kept across requests is the map of
 * prepared handles and the H2 autocommit mode, which SET IMPLICIT_TRANSACTIONS switches.
 */
final class TdsSession implements Runnable {

    // packet types
    private static final int PKT_QUERY = 0x01, PKT_RPC = 0x03, PKT_REPLY = 0x04, PKT_CANCEL = 0x06,
            PKT_LOGIN7 = 0x10, PKT_PRELOGIN = 0x12;
    // tokens
    private static final int TOK_COLMETADATA = 0x81, TOK_ROW = 0xD1, TOK_DONE = 0xFD, TOK_DONEPROC = 0xFE,
            TOK_DONEINPROC = 0xFF, TOK_ERROR = 0xAA, TOK_LOGINACK = 0xAD, TOK_ENVCHANGE = 0xE3,
            TOK_RETURNSTATUS = 0x79, TOK_RETURNVALUE = 0xAC;
    private static final int DONE_MORE = 0x01, DONE_ERROR = 0x02, DONE_COUNT = 0x10, DONE_ATTN = 0x20;
    // data types
    private static final int INTN = 0x26, FLTN = 0x6D, BITN = 0x68, DATETIMN = 0x6F, DECIMALN = 0x6A,
            NUMERICN = 0x6C, NVARCHAR = 0xE7, BIGVARCHAR = 0xA7, VARCHAR = 0x27, NTEXT = 0x63, TEXT = 0x23,
            BIGVARBINARY = 0xA5, IMAGE = 0x22;

    private static final int PACKET_SIZE = 4096;
    /** Chinese_PRC_CI_AS (LCID 0x0804, code page 936). */
    private static final byte[] COLLATION = {0x04, 0x08, (byte) 0xD0, 0x00, 0x00};
    private static final Charset GBK = Charset.forName("GBK");
    private static final Charset UCS2 = Charset.forName("UTF-16LE");
    private static final long DAY_1900 = LocalDate.of(1900, 1, 1).toEpochDay();

    private final SqlServerStandIn server;
    private final Socket socket;
    private final Connection h2;
    private final TSqlRewriter rewriter;
    private DataInputStream in;
    private OutputStream out;
    private int messageType;

    /** Prepared handles of this connection: handle to T-SQL text with @Pn markers. */
    private final Map<Integer, String> prepared = new HashMap<Integer, String>();
    private int nextHandle = 1;

    TdsSession(SqlServerStandIn server, Socket socket, Connection h2, TSqlRewriter rewriter) {
        this.server = server;
        this.socket = socket;
        this.h2 = h2;
        this.rewriter = rewriter;
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        try {
            h2.close();
        } catch (SQLException ignored) {
            // closing anyway
        }
    }

    @Override
    public void run() {
        try {
            in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
            byte[] msg = readMessage();
            if (messageType == PKT_PRELOGIN) {
                send(preLoginReply());
                msg = readMessage();
            }
            if (messageType != PKT_LOGIN7 || !login(msg)) {
                return;
            }
            while (true) {
                msg = readMessage();
                Buf reply = new Buf();
                if (messageType == PKT_QUERY) {
                    sqlBatch(new String(msg, UCS2), reply);
                } else if (messageType == PKT_RPC) {
                    rpcBatch(msg, reply);
                } else if (messageType == PKT_CANCEL) {
                    done(reply, TOK_DONE, DONE_ATTN, 0, 0);
                } else {
                    return;
                }
                send(reply);
            }
        } catch (EOFException e) {
            // client went away
        } catch (IOException e) {
            // client went away or the stand-in stopped
        } finally {
            server.ended(this);
            close();
        }
    }

    // ------------------------------------------------------------------ packets

    private byte[] readMessage() throws IOException {
        ByteArrayOutputStream msg = new ByteArrayOutputStream();
        byte[] header = new byte[8];
        while (true) {
            in.readFully(header);
            messageType = header[0] & 0xFF;
            int len = ((header[2] & 0xFF) << 8) | (header[3] & 0xFF);
            byte[] data = new byte[len - 8];
            in.readFully(data);
            msg.write(data);
            if ((header[1] & 0x01) != 0) {
                return msg.toByteArray();
            }
        }
    }

    private void send(Buf reply) throws IOException {
        byte[] data = reply.bytes();
        int pos = 0;
        int packetId = 1;
        do {
            int n = Math.min(PACKET_SIZE - 8, data.length - pos);
            boolean last = pos + n == data.length;
            byte[] packet = new byte[n + 8];
            packet[0] = (byte) PKT_REPLY;
            packet[1] = (byte) (last ? 0x01 : 0x00);
            packet[2] = (byte) ((n + 8) >> 8);
            packet[3] = (byte) (n + 8);
            packet[4] = 0;
            packet[5] = 53; // spid
            packet[6] = (byte) packetId++;
            System.arraycopy(data, pos, packet, 8, n);
            out.write(packet);
            pos += n;
        } while (pos < data.length);
        out.flush();
    }

    // ------------------------------------------------------------------ pre-login and login

    private static Buf preLoginReply() {
        Buf b = new Buf();
        // option headers: VERSION at 16 (6 bytes), ENCRYPTION at 22 (1 byte), INSTOPT at 23 (1 byte), end
        b.b(0).beShort(16).beShort(6);
        b.b(1).beShort(22).beShort(1);
        b.b(2).beShort(23).beShort(1);
        b.b(0xFF);
        b.b(8).b(0).beShort(2039).beShort(0); // version 8.0.2039
        // Encryption is always refused, so every client continues unencrypted, whereas a real SQL
        // Server can offer TLS at this step.
        b.b(2); // encryption not supported
        b.b(0);
        return b;
    }

    private boolean login(byte[] p) throws IOException {
        String user = loginString(p, 40, false);
        String password = loginString(p, 44, true);
        String database = loginString(p, 68, false);
        Buf reply = new Buf();
        // The requested database is only echoed back in the ENVCHANGE below and is never checked,
        // unlike a real server, which rejects a login naming a database that does not exist.
        if (!server.accepts(user, password)) {
            error(reply, 18456, 1, 14, "Login failed for user '" + user + "'.");
            done(reply, TOK_DONE, DONE_ERROR, 0, 0);
            send(reply);
            return false;
        }
        String db = database.length() > 0 ? database : "master";
        envChange(reply, 1, db, "master");
        Buf coll = new Buf();
        coll.b(7).b(5).raw(COLLATION).b(0);
        reply.b(TOK_ENVCHANGE).s(coll.size()).raw(coll.bytes());
        envChange(reply, 2, "us_english", "");
        String product = "Microsoft SQL Server";
        Buf ack = new Buf();
        ack.b(1).b(0x71).b(0x00).b(0x00).b(0x01).bvarchar(product).b(8).b(0).b(2039 >> 8).b(2039 & 0xFF);
        reply.b(TOK_LOGINACK).s(ack.size()).raw(ack.bytes());
        // The packet size is fixed at 4096 whatever the client asked for, while a real server
        // normally takes the size requested in LOGIN7.
        envChange(reply, 4, String.valueOf(PACKET_SIZE), String.valueOf(PACKET_SIZE));
        done(reply, TOK_DONE, 0, 0, 0);
        send(reply);
        return true;
    }

    private static String loginString(byte[] p, int at, boolean password) {
        int off = (p[at] & 0xFF) | ((p[at + 1] & 0xFF) << 8);
        int len = (p[at + 2] & 0xFF) | ((p[at + 3] & 0xFF) << 8);
        char[] chars = new char[len];
        for (int i = 0; i < len; i++) {
            int lo = p[off + 2 * i] & 0xFF;
            int hi = p[off + 2 * i + 1] & 0xFF;
            if (password) {
                lo = (((lo >> 4) | (lo << 4)) & 0xFF) ^ 0x5A;
                hi = (((hi >> 4) | (hi << 4)) & 0xFF) ^ 0x5A;
            }
            chars[i] = (char) (lo | (hi << 8));
        }
        return new String(chars);
    }

    private static void envChange(Buf reply, int type, String newValue, String oldValue) {
        Buf e = new Buf();
        e.b(type).bvarchar(newValue).bvarchar(oldValue);
        reply.b(TOK_ENVCHANGE).s(e.size()).raw(e.bytes());
    }

    // ------------------------------------------------------------------ SQL batches

    private static final Pattern CONTROL = Pattern.compile(
            "(?i)\\s*(SET\\s+.*|IF\\s+@@TRANCOUNT\\s*>\\s*0\\s+(COMMIT|ROLLBACK)\\s+TRAN\\s*"
            + "|SELECT\\s+@@MAX_PRECISION\\s*|EXEC\\s+sp_(cursor)?unprepare\\s+(\\d+)\\s*)");

    private void sqlBatch(String batch, Buf reply) {
        String[] lines = batch.split("\r?\n");
        boolean control = true;
        for (String line : lines) {
            if (line.trim().length() > 0 && !CONTROL.matcher(line).matches()) {
                control = false;
            }
        }
        if (!control) {
            runStatement(batch, new ArrayList<Object>(), reply, TOK_DONE, false);
            return;
        }
        List<String> statements = new ArrayList<String>();
        for (String line : lines) {
            if (line.trim().length() > 0) {
                statements.add(line.trim());
            }
        }
        if (statements.isEmpty()) {
            done(reply, TOK_DONE, 0, 0, 0);
        }
        for (int i = 0; i < statements.size(); i++) {
            int more = i + 1 < statements.size() ? DONE_MORE : 0;
            try {
                controlStatement(statements.get(i), reply, more);
            } catch (SQLException e) {
                error(reply, 50000, 1, 16, e.getMessage());
                done(reply, TOK_DONE, DONE_ERROR | more, 0, 0);
            }
        }
    }

    private void controlStatement(String stmt, Buf reply, int more) throws SQLException {
        Matcher m = CONTROL.matcher(stmt);
        m.matches();
        String upper = stmt.toUpperCase(Locale.ROOT).replaceAll("\\s+", " ");
        if (upper.startsWith("SELECT")) {
            reply.b(TOK_COLMETADATA).s(1).s(0).s(0x0001).b(INTN).b(1).bvarchar("");
            reply.b(TOK_ROW).b(1).b(38);
            done(reply, TOK_DONE, DONE_COUNT | more, 0xC1, 1);
            return;
        }
        if (upper.startsWith("SET IMPLICIT_TRANSACTIONS ON")) {
            h2.setAutoCommit(false);
        } else if (upper.startsWith("SET IMPLICIT_TRANSACTIONS OFF")) {
            h2.setAutoCommit(true);
        } else if (upper.startsWith("IF") && upper.contains("COMMIT")) {
            if (!h2.getAutoCommit()) {
                h2.commit();
            }
        } else if (upper.startsWith("IF") && upper.contains("ROLLBACK")) {
            if (!h2.getAutoCommit()) {
                h2.rollback();
            }
        } else if (upper.startsWith("EXEC")) {
            prepared.remove(Integer.valueOf(m.group(4)));
        }
        // Any other statement that CONTROL matches, such as SET NOCOUNT ON or SET TRANSACTION
        // ISOLATION LEVEL, ends here with a plain DONE and has no effect, whereas a real server
        // applies the option.
        done(reply, TOK_DONE, more, 0, 0);
    }

    // ------------------------------------------------------------------ RPC

    private void rpcBatch(byte[] msg, Buf reply) {
        Reader r = new Reader(msg);
        while (r.pos < msg.length) {
            int nameLen = r.u16();
            String proc;
            if (nameLen == 0xFFFF) {
                proc = procName(r.u16());
            } else {
                proc = r.ucs2(nameLen).toLowerCase(Locale.ROOT);
            }
            r.u16(); // option flags
            List<Object> params = new ArrayList<Object>();
            while (r.pos < msg.length && (msg[r.pos] & 0xFF) != 0x80 && (msg[r.pos] & 0xFF) != 0xFF) {
                r.ucs2(r.u8()); // parameter name
                r.u8(); // status
                params.add(r.value());
            }
            boolean more = r.pos < msg.length;
            if (more) {
                r.pos++; // batch separator
            }
            rpc(proc, params, reply, more ? DONE_MORE : 0);
        }
    }

    private static String procName(int id) {
        switch (id) {
            case 11: return "sp_prepare";
            case 12: return "sp_execute";
            default: return "proc#" + id;
        }
    }

    private void rpc(String proc, List<Object> p, Buf reply, int more) {
        if (proc.equals("sp_prepare")) {
            int handle = nextHandle++;
            // Only the statement text is kept; the parameter definition list in p.get(1) is
            // ignored, so values bind by their @Pn number alone, while a real server types the
            // parameters from that list.
            prepared.put(handle, (String) p.get(2));
            reply.b(TOK_RETURNSTATUS).i(0);
            returnHandle(reply, handle);
            done(reply, TOK_DONEPROC, more, 0, 0);
        } else if (proc.equals("sp_execute")) {
            String sql = prepared.get(((Number) p.get(0)).intValue());
            if (sql == null) {
                error(reply, 8179, 1, 16, "Could not find prepared statement with handle " + p.get(0) + ".");
                done(reply, TOK_DONEPROC, DONE_ERROR | more, 0, 0);
                return;
            }
            procStatement(sql, p.subList(1, p.size()), reply, more);
        } else {
            // Only sp_prepare and sp_execute exist here, so system procedures a real server runs,
            // such as sp_executesql or sp_prepexec, get error 2812.
            error(reply, 2812, 62, 16, "Could not find stored procedure '" + proc + "'.");
            done(reply, TOK_DONEPROC, DONE_ERROR | more, 0, 0);
        }
    }

    private void procStatement(String sql, List<Object> values, Buf reply, int more) {
        boolean ok = runStatement(sql, values, reply, TOK_DONEINPROC, true);
        reply.b(TOK_RETURNSTATUS).i(ok ? 0 : -6);
        done(reply, TOK_DONEPROC, (ok ? 0 : DONE_ERROR) | more, 0, 0);
    }

    private static void returnHandle(Buf reply, int handle) {
        reply.b(TOK_RETURNVALUE).s(0).bvarchar("").b(1).s(0).s(0).b(INTN).b(4).b(4).i(handle);
    }

    // ------------------------------------------------------------------ running statements on H2

    private static final Pattern MARKER = Pattern.compile("@P(\\d+)(?![A-Za-z0-9_])");

    /**
     * Runs one statement; writes its result set or update count and a DONE/DONEINPROC token (with MORE when
     * inProc, as DONEPROC follows). Returns false after writing an error.
     */
    private boolean runStatement(String tsql, List<Object> values, Buf reply, int doneToken, boolean inProc) {
        int more = inProc ? DONE_MORE : 0;
        try {
            String sql = rewriter.rewrite(tsql);
            List<Integer> order = new ArrayList<Integer>();
            StringBuilder h2sql = new StringBuilder();
            int last = 0;
            for (int i = 0; i < sql.length(); i++) {
                char c = sql.charAt(i);
                if (c == '\'') {
                    i = TSqlRewriter.skipString(sql, i) - 1;
                } else if (c == '@') {
                    Matcher m = MARKER.matcher(sql).region(i, sql.length());
                    if (m.lookingAt()) {
                        h2sql.append(sql, last, i).append('?');
                        order.add(Integer.valueOf(m.group(1)));
                        last = m.end();
                        i = m.end() - 1;
                    }
                }
            }
            h2sql.append(sql.substring(last));
            PreparedStatement ps = h2.prepareStatement(h2sql.toString());
            try {
                for (int k = 0; k < order.size(); k++) {
                    ps.setObject(k + 1, values.get(order.get(k)));
                }
                if (ps.execute()) {
                    ResultSet rs = ps.getResultSet();
                    int rows = writeResultSet(rs, reply);
                    done(reply, doneToken, DONE_COUNT | more, 0xC1, rows);
                } else {
                    done(reply, doneToken, DONE_COUNT | more, 0, ps.getUpdateCount());
                }
            } finally {
                ps.close();
            }
            return true;
        } catch (SQLException e) {
            // Every failure is reported as error 50000, state 1, severity 16, carrying the H2
            // message text, instead of the specific error numbers a real server sends.
            error(reply, 50000, 1, 16, e.getMessage());
            done(reply, doneToken, DONE_ERROR | more, 0, 0);
            return false;
        } catch (RuntimeException e) {
            error(reply, 50000, 1, 16, String.valueOf(e));
            done(reply, doneToken, DONE_ERROR | more, 0, 0);
            return false;
        }
    }

    private static int writeResultSet(ResultSet rs, Buf reply) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        int n = md.getColumnCount();
        int[] kind = new int[n];
        int[] scale = new int[n];
        reply.b(TOK_COLMETADATA).s(n);
        for (int c = 0; c < n; c++) {
            reply.s(0).s(0x0001);
            // Each column is declared nullable, SMALLINT and TINYINT are widened to a 4-byte int,
            // every decimal gets precision 38 with its scale clamped to 0–18, all date and time
            // types go out as 8-byte DATETIME, and everything else as NVARCHAR of 8000 bytes. A
            // real server describes each column's actual type, size and nullability.
            switch (md.getColumnType(c + 1)) {
                case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT:
                    kind[c] = INTN;
                    reply.b(INTN).b(4);
                    break;
                case Types.BIGINT:
                    kind[c] = -INTN;
                    reply.b(INTN).b(8);
                    break;
                case Types.DOUBLE: case Types.FLOAT: case Types.REAL:
                    kind[c] = FLTN;
                    reply.b(FLTN).b(8);
                    break;
                case Types.DECIMAL: case Types.NUMERIC:
                    kind[c] = DECIMALN;
                    scale[c] = Math.max(0, Math.min(18, md.getScale(c + 1)));
                    reply.b(DECIMALN).b(17).b(38).b(scale[c]);
                    break;
                case Types.BOOLEAN: case Types.BIT:
                    kind[c] = BITN;
                    reply.b(BITN).b(1);
                    break;
                case Types.DATE: case Types.TIMESTAMP: case Types.TIME: case Types.TIMESTAMP_WITH_TIMEZONE:
                    kind[c] = DATETIMN;
                    reply.b(DATETIMN).b(8);
                    break;
                default:
                    kind[c] = NVARCHAR;
                    reply.b(NVARCHAR).s(8000).raw(COLLATION);
            }
            reply.bvarchar(md.getColumnLabel(c + 1));
        }
        int rows = 0;
        while (rs.next()) {
            rows++;
            reply.b(TOK_ROW);
            for (int c = 0; c < n; c++) {
                writeValue(rs, c + 1, kind[c], scale[c], reply);
            }
        }
        return rows;
    }

    private static void writeValue(ResultSet rs, int col, int kind, int scale, Buf reply) throws SQLException {
        switch (kind) {
            case INTN: {
                int v = rs.getInt(col);
                if (rs.wasNull()) {
                    reply.b(0);
                } else {
                    reply.b(4).i(v);
                }
                return;
            }
            case -INTN: {
                long v = rs.getLong(col);
                if (rs.wasNull()) {
                    reply.b(0);
                } else {
                    reply.b(8).l(v);
                }
                return;
            }
            case FLTN: {
                double v = rs.getDouble(col);
                if (rs.wasNull()) {
                    reply.b(0);
                } else {
                    reply.b(8).l(Double.doubleToLongBits(v));
                }
                return;
            }
            case DECIMALN: {
                BigDecimal v = rs.getBigDecimal(col);
                if (v == null) {
                    reply.b(0);
                } else {
                    BigInteger unscaled = v.setScale(scale, RoundingMode.HALF_UP).unscaledValue();
                    byte[] be = unscaled.abs().toByteArray();
                    reply.b(17).b(unscaled.signum() < 0 ? 0 : 1);
                    for (int i = 0; i < 16; i++) {
                        reply.b(i < be.length ? be[be.length - 1 - i] : 0);
                    }
                }
                return;
            }
            case BITN: {
                boolean v = rs.getBoolean(col);
                if (rs.wasNull()) {
                    reply.b(0);
                } else {
                    reply.b(1).b(v ? 1 : 0);
                }
                return;
            }
            case DATETIMN: {
                Object o = rs.getObject(col);
                if (o == null) {
                    reply.b(0);
                    return;
                }
                LocalDateTime t;
                if (o instanceof java.sql.Time) {
                    t = LocalDate.of(1900, 1, 1).atTime(((java.sql.Time) o).toLocalTime());
                } else if (o instanceof java.sql.Date) {
                    t = ((java.sql.Date) o).toLocalDate().atStartOfDay();
                } else {
                    Timestamp ts = rs.getTimestamp(col);
                    t = ts.toLocalDateTime();
                }
                long days = t.toLocalDate().toEpochDay() - DAY_1900;
                long nanos = t.toLocalTime().toNanoOfDay();
                long ticks = Math.round(nanos / 1e9 * 300.0);
                reply.b(8).i((int) days).i((int) ticks);
                return;
            }
            default: {
                String v = rs.getString(col);
                if (v == null) {
                    reply.s(0xFFFF);
                } else {
                    // Longer strings are cut to 4000 characters to fit the NVARCHAR(4000) column
                    // declared in the metadata, whereas a real server returns the whole text.
                    if (v.length() > 4000) {
                        v = v.substring(0, 4000);
                    }
                    reply.s(v.length() * 2).ucs2(v);
                }
            }
        }
    }

    // ------------------------------------------------------------------ tokens

    private static void done(Buf reply, int token, int status, int curCmd, int count) {
        reply.b(token).s(status).s(curCmd).i(count);
    }

    private static void error(Buf reply, int number, int state, int severity, String message) {
        if (message == null) {
            message = "error";
        }
        if (message.length() > 2000) {
            message = message.substring(0, 2000);
        }
        // The server name and the line number 1 are fixed in every error, unlike a real server,
        // which reports its own instance name and the failing line.
        String serverName = "STANDIN";
        Buf e = new Buf();
        e.i(number).b(state).b(severity).s(message.length()).ucs2(message).bvarchar(serverName).bvarchar("").s(1);
        reply.b(TOK_ERROR).s(e.size()).raw(e.bytes());
    }

    // ------------------------------------------------------------------ byte helpers

    /** Little-endian response builder. */
    static final class Buf {
        private final ByteArrayOutputStream b = new ByteArrayOutputStream();

        Buf b(int v) {
            b.write(v);
            return this;
        }

        Buf s(int v) {
            b.write(v);
            b.write(v >> 8);
            return this;
        }

        Buf beShort(int v) {
            b.write(v >> 8);
            b.write(v);
            return this;
        }

        Buf i(int v) {
            return s(v & 0xFFFF).s(v >>> 16);
        }

        Buf l(long v) {
            return i((int) v).i((int) (v >>> 32));
        }

        Buf raw(byte[] bytes) {
            b.write(bytes, 0, bytes.length);
            return this;
        }

        Buf ucs2(String v) {
            return raw(v.getBytes(UCS2));
        }

        Buf bvarchar(String v) {
            return b(v.length()).ucs2(v);
        }

        int size() {
            return b.size();
        }

        byte[] bytes() {
            return b.toByteArray();
        }
    }

    /** Little-endian reader of RPC parameters. */
    static final class Reader {
        final byte[] d;
        int pos;

        Reader(byte[] d) {
            this.d = d;
        }

        int u8() {
            return d[pos++] & 0xFF;
        }

        int u16() {
            return u8() | (u8() << 8);
        }

        int i32() {
            return u16() | (u16() << 16);
        }

        long i64() {
            return (i32() & 0xFFFFFFFFL) | ((long) i32() << 32);
        }

        String ucs2(int chars) {
            String s = new String(d, pos, chars * 2, UCS2);
            pos += chars * 2;
            return s;
        }

        byte[] bytes(int n) {
            byte[] v = new byte[n];
            System.arraycopy(d, pos, v, 0, n);
            pos += n;
            return v;
        }

        /** Reads TYPE_INFO then the value of one RPC parameter. */
        Object value() {
            int type = u8();
            switch (type) {
                case INTN: {
                    u8();
                    int len = u8();
                    return len == 0 ? null : len == 8 ? (Object) Long.valueOf(i64())
                            : len == 4 ? (Object) Integer.valueOf(i32())
                            : len == 2 ? (Object) Integer.valueOf((short) u16()) : (Object) Integer.valueOf(u8());
                }
                case FLTN: {
                    u8();
                    int len = u8();
                    return len == 0 ? null : len == 8 ? (Object) Double.longBitsToDouble(i64())
                            : (Object) Double.valueOf(Float.intBitsToFloat(i32()));
                }
                case BITN: {
                    u8();
                    int len = u8();
                    return len == 0 ? null : Boolean.valueOf(u8() != 0);
                }
                case DATETIMN: {
                    u8();
                    int len = u8();
                    if (len == 0) {
                        return null;
                    }
                    int days = i32();
                    long ticks = i32() & 0xFFFFFFFFL;
                    LocalDateTime t = LocalDate.ofEpochDay(DAY_1900 + days).atStartOfDay()
                            .plusNanos(Math.round(ticks * 1e9 / 300.0 / 1e6) * 1000000L);
                    return Timestamp.valueOf(t);
                }
                case DECIMALN: case NUMERICN: {
                    u8();
                    u8(); // precision
                    int scale = u8();
                    int len = u8();
                    if (len == 0) {
                        return null;
                    }
                    int sign = u8();
                    byte[] le = bytes(len - 1);
                    byte[] be = new byte[le.length];
                    for (int i = 0; i < le.length; i++) {
                        be[i] = le[le.length - 1 - i];
                    }
                    return new BigDecimal(new BigInteger(sign == 0 ? -1 : 1, be), scale);
                }
                case NVARCHAR: {
                    u16();
                    pos += 5;
                    int len = u16();
                    return len == 0xFFFF ? null : ucs2(len / 2);
                }
                case BIGVARCHAR: {
                    u16();
                    pos += 5;
                    int len = u16();
                    return len == 0xFFFF ? null : new String(bytes(len), GBK);
                }
                case VARCHAR: {
                    u8();
                    int len = u8();
                    return len == 0 ? null : new String(bytes(len), GBK);
                }
                case NTEXT: {
                    i32();
                    pos += 5;
                    int len = i32();
                    return ucs2(len / 2);
                }
                case TEXT: {
                    i32();
                    pos += 5;
                    int len = i32();
                    return new String(bytes(len), GBK);
                }
                case BIGVARBINARY: {
                    u16();
                    int len = u16();
                    return len == 0xFFFF ? null : bytes(len);
                }
                case IMAGE: {
                    i32();
                    int len = i32();
                    return bytes(len);
                }
                default:
                    // Fixed-length and other types not listed above, which a real server accepts
                    // as RPC parameters, throw here instead of producing an error token.
                    throw new IllegalArgumentException("unsupported RPC parameter type 0x" + Integer.toHexString(type));
            }
        }
    }
}
