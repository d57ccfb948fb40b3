// SQL Server stand-in for the app's tests and local runs: a TDS listener on 127.0.0.1 that answers what
// the jTDS 1.3.1 driver sends (jdbc:jtds:sqlserver://127.0.0.1:PORT/DB) and runs each statement on a fresh
// in-memory H2 database (MODE=MSSQLServer) loaded with schema.sql and seed.sql from this package.
package sqlserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

public final class SqlServerStandIn {

    private static final AtomicInteger INSTANCES = new AtomicInteger();

    private final String user;
    private final String password;
    private final String h2Url;
    private final Connection keeper;
    private final ServerSocket serverSocket;
    private final TSqlRewriter rewriter;
    private final Set<TdsSession> sessions = new CopyOnWriteArraySet<TdsSession>();
    private volatile boolean stopped;

    private SqlServerStandIn(int port, String user, String password) throws IOException {
        this.user = user;
        this.password = password;
        this.h2Url = "jdbc:h2:mem:sqlserver_standin_" + INSTANCES.incrementAndGet() + "_" + System.nanoTime()
                + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;NON_KEYWORDS=ROW;IGNORECASE=TRUE"
                + ";DB_CLOSE_DELAY=-1";
        try {
            Class.forName("org.h2.Driver");
            keeper = DriverManager.getConnection(h2Url, "sa", "");
            runScript(keeper, "schema.sql");
            runScript(keeper, "seed.sql");
            rewriter = new TSqlRewriter(tableColumns(keeper));
        } catch (ClassNotFoundException e) {
            throw new IOException("H2 (com.h2database:h2) is not on the classpath", e);
        } catch (SQLException e) {
            throw new IOException("cannot create the H2 database: " + e.getMessage(), e);
        }
        serverSocket = new ServerSocket();
        try {
            serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        } catch (IOException e) {
            serverSocket.close();
            stop();
            throw e;
        }
    }

    /** Starts a stand-in with a fresh database; port 0 picks a free port. */
    public static SqlServerStandIn start(int port, String user, String password) throws IOException {
        final SqlServerStandIn standIn = new SqlServerStandIn(port, user, password);
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                standIn.acceptLoop();
            }
        }, "sqlserver-standin-accept-" + standIn.getPort());
        acceptor.setDaemon(true);
        acceptor.start();
        return standIn;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Closes the listening socket, every client connection and the H2 database. */
    public void stop() {
        stopped = true;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
            // stopping anyway
        }
        for (TdsSession s : sessions) {
            s.close();
        }
        sessions.clear();
        try {
            Statement st = keeper.createStatement();
            // SHUTDOWN discards the in-memory database, so all data written by clients is lost; a
            // new start call builds a fresh database from the scripts.
            st.execute("SHUTDOWN");
            st.close();
        } catch (SQLException ignored) {
            // already gone
        }
        try {
            keeper.close();
        } catch (SQLException ignored) {
            // already gone
        }
    }

    public static void main(String[] args) throws Exception {
        int port = 14330;
        String u = "sa";
        String p = "standin";
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--user")) {
                u = args[i + 1];
            } else if (args[i].equals("--password")) {
                p = args[i + 1];
            } else {
                System.err.println("usage: --port N --user U --password P");
                System.exit(2);
            }
        }
        SqlServerStandIn standIn = start(port, u, p);
        System.out.println("SQL Server stand-in listening on 127.0.0.1:" + standIn.getPort());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ internals

    boolean accepts(String loginUser, String loginPassword) {
        // Only the single user and password given to start are accepted, unlike SQL Server, which
        // checks its own logins.
        return user.equals(loginUser) && password.equals(loginPassword);
    }

    void ended(TdsSession session) {
        sessions.remove(session);
    }

    private void acceptLoop() {
        while (!stopped) {
            Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                return;
            }
            try {
                socket.setTcpNoDelay(true);
                Connection h2 = DriverManager.getConnection(h2Url, "sa", "");
                TdsSession session = new TdsSession(this, socket, h2, rewriter);
                sessions.add(session);
                Thread t = new Thread(session, "sqlserver-standin-client-" + socket.getPort());
                t.setDaemon(true);
                t.start();
            } catch (Exception e) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // dropping this client
                }
            }
        }
    }

    private static void runScript(Connection c, String resource) throws IOException, SQLException {
        InputStream in = SqlServerStandIn.class.getResourceAsStream(resource);
        if (in == null) {
            throw new IOException("resource not found next to SqlServerStandIn: " + resource);
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
        } finally {
            in.close();
        }
        String text = new String(buf.toByteArray(), Charset.forName("UTF-8"));
        StringBuilder noComments = new StringBuilder();
        // Only "--" line comments are removed, and statements are split at semicolons outside
        // quotes; block comments and GO batch separators get no special handling here.
        for (String line : text.split("\r?\n")) {
            int dash = commentStart(line);
            noComments.append(dash >= 0 ? line.substring(0, dash) : line).append('\n');
        }
        Statement st = c.createStatement();
        try {
            String script = noComments.toString();
            int start = 0;
            for (int i = 0; i < script.length(); i++) {
                char ch = script.charAt(i);
                if (ch == '\'') {
                    i = TSqlRewriter.skipString(script, i) - 1;
                } else if (ch == ';') {
                    String sql = script.substring(start, i).trim();
                    if (sql.length() > 0) {
                        st.execute(sql);
                    }
                    start = i + 1;
                }
            }
            String rest = script.substring(start).trim();
            if (rest.length() > 0) {
                st.execute(rest);
            }
        } finally {
            st.close();
        }
    }

    /** Index of a "--" comment outside string literals, or -1. */
    private static int commentStart(String line) {
        for (int i = 0; i + 1 < line.length(); i++) {
            char ch = line.charAt(i);
            if (ch == '\'') {
                i = TSqlRewriter.skipString(line, i) - 1;
            } else if (ch == '-' && line.charAt(i + 1) == '-') {
                return i;
            }
        }
        return -1;
    }

    private static Map<String, Set<String>> tableColumns(Connection c) throws SQLException {
        Map<String, Set<String>> map = new HashMap<String, Set<String>>();
        Statement st = c.createStatement();
        try {
            ResultSet rs = st.executeQuery("SELECT TABLE_NAME, COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS"
                    + " WHERE TABLE_SCHEMA = 'PUBLIC'");
            while (rs.next()) {
                String table = rs.getString(1).toUpperCase(Locale.ROOT);
                Set<String> cols = map.get(table);
                if (cols == null) {
                    cols = new HashSet<String>();
                    map.put(table, cols);
                }
                cols.add(rs.getString(2).toUpperCase(Locale.ROOT));
            }
        } finally {
            st.close();
        }
        return map;
    }
}
