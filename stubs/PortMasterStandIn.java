/*
 * STAND-IN, not the device: this program plays a PortMaster communications server for the tools
 * and their tests. It speaks the tools' wire protocol over TCP on 127.0.0.1 and keeps the
 * configuration its conf file and the commands sent to it make, in memory.
 *
 * Start it with: java stubs/PortMasterStandIn.java <conf> <port>
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A PortMaster stand-in. The conf file holds the directives hardware, comos, login, board and
 * secondary, then commands applied as if sent. Each view (global and each board) has its own
 * sections; each connection has its own current view.
 */
public class PortMasterStandIn
{
    static final String PORT_MONITOR = "262144";

    String m_hardware = "PM-3";
    String m_comos = "3.9";
    Hashtable m_logins = new Hashtable();
    /** Slot to "up", "poweringup" or "off", in conf order. */
    LinkedHashMap m_boards = new LinkedHashMap();
    String m_secondary = "";
    long m_start = System.currentTimeMillis();
    /** View to its sections: a LinkedHashMap of section name to Section. */
    Hashtable m_views = new Hashtable();
    /** "view port" to the int[] {reports so far, 1 when the location has a telephone}. */
    Hashtable m_dials = new Hashtable();
    Timer m_timer = new Timer(true);
    int m_requestIDs;

    public static void main(String[] args) throws Exception
    {
        PortMasterStandIn pm = new PortMasterStandIn();
        pm.readConf(args[0]);
        ServerSocket server = new ServerSocket(Integer.parseInt(args[1]), 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("PortMaster stand-in (" + pm.m_hardware + ") listening on 127.0.0.1:" + args[1]);
        while (true)
        {
            Connection c = pm.new Connection(server.accept());
            new Thread(c).start();
        }
    }

    void readConf(String name) throws Exception
    {
        Connection conf = new Connection(null);
        BufferedReader in = new BufferedReader(new FileReader(name));
        String line;
        while ((line = in.readLine()) != null)
        {
            String[] w = line.trim().split(" +");
            if (w[0].length() == 0 || w[0].startsWith("#"))
            {
                continue;
            }
            if (w[0].equals("hardware"))
            {
                m_hardware = w[1];
            }
            else if (w[0].equals("comos"))
            {
                m_comos = w[1];
            }
            else if (w[0].equals("login"))
            {
                m_logins.put(w[1], w[2]);
            }
            else if (w[0].equals("board"))
            {
                m_boards.put(w[1], w[2]);
            }
            else if (w[0].equals("secondary"))
            {
                m_secondary = " " + w[1] + " " + w[2];
            }
            else
            {
                command(conf, line.trim());
            }
        }
        in.close();
    }

    /**
     * A section of a view: a table of named entries, each a LinkedHashMap of attributes, or a
     * Config section whose items are the attributes themselves.
     */
    static class Section
    {
        boolean m_table;
        LinkedHashMap m_items = new LinkedHashMap();

        Section(boolean table)
        {
            m_table = table;
        }

        String show()
        {
            StringBuffer sb = new StringBuffer();
            for (Iterator i = m_items.keySet().iterator(); i.hasNext();)
            {
                String key = (String)i.next();
                if (!m_table)
                {
                    sb.append(key).append(' ').append(m_items.get(key)).append('\n');
                    continue;
                }
                sb.append(key).append('\n');
                LinkedHashMap attrs = (LinkedHashMap)m_items.get(key);
                for (Iterator j = attrs.keySet().iterator(); j.hasNext();)
                {
                    String attr = (String)j.next();
                    sb.append(key).append(' ').append(attr).append(' ').append(attrs.get(attr)).append('\n');
                }
            }
            return sb.toString().trim();
        }
    }

    LinkedHashMap sections(String view)
    {
        LinkedHashMap sections = (LinkedHashMap)m_views.get(view);
        if (sections == null)
        {
            sections = new LinkedHashMap();
            m_views.put(view, sections);
        }
        return sections;
    }

    /**
     * A board powering up reports "up" five seconds after the start.
     */
    String boardState(String slot)
    {
        String state = (String)m_boards.get(slot);
        if ("poweringup".equals(state) && System.currentTimeMillis() - m_start >= 5000)
        {
            return "up";
        }
        return state;
    }

    static String join(String[] w, int from)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = from; i < w.length; i++)
        {
            sb.append((i > from) ? " " : "").append(w[i]);
        }
        return sb.toString();
    }

    /**
     * Runs a command line in the connection's view; an Exception is an error reply.
     */
    synchronized String command(Connection c, String line) throws Exception
    {
        String[] w = line.split(" +");
        LinkedHashMap sections = sections(c.m_view);
        if (w[0].equals("show") && w.length == 2)
        {
            if (!w[1].equals("board"))
            {
                Section s = (Section)sections.get(w[1]);
                if (s == null)
                {
                    throw new Exception("No " + w[1] + " section in view " + c.m_view);
                }
                return s.show();
            }
            if (m_hardware.equals("PM-3"))
            {
                throw new Exception("Invalid command");
            }
            StringBuffer sb = new StringBuffer();
            for (Iterator i = m_boards.keySet().iterator(); i.hasNext();)
            {
                String slot = (String)i.next();
                sb.append(slot).append('\n').append(slot).append(" state ").append(boardState(slot)).append('\n');
            }
            return sb.toString().trim();
        }
        if (w[0].equals("add") && w.length == 3)
        {
            Section s = (Section)sections.get(w[1]);
            if (s == null)
            {
                s = new Section(true);
                sections.put(w[1], s);
            }
            if (!s.m_table)
            {
                throw new Exception(w[1] + " is not a table");
            }
            if (!s.m_items.containsKey(w[2]))
            {
                s.m_items.put(w[2], new LinkedHashMap());
            }
            return "";
        }
        if (w[0].equals("delete") && w.length == 3)
        {
            Section s = (Section)sections.get(w[1]);
            if (s == null || s.m_items.remove(w[2]) == null)
            {
                throw new Exception("No " + w[1] + " " + w[2]);
            }
            return "";
        }
        if (w[0].equals("set") && w.length == 3 && w[1].equals("view"))
        {
            String state = boardState(w[2]);
            if (!w[2].equals("global") && !"up".equals(state))
            {
                throw new Exception((state == null) ? "No board in slot " + w[2] : "Board " + w[2] + " is " + state);
            }
            c.m_view = w[2];
            return "";
        }
        if (w[0].equals("set") && w.length >= 4)
        {
            return set(sections, w);
        }
        if (w[0].equals("reset") && w.length == 2)
        {
            return reset(c.m_view, w[1]);
        }
        if (w[0].equals("dial") && w.length >= 2)
        {
            String[] port = dial(c.m_view, w[1]);
            return "Dialing location " + w[1] + " using " + port[0] + ((port[1] == null) ? "" : " on Slot " + port[1]);
        }
        // Accepted with an empty reply, but nothing is written anywhere: all configuration in this
        // stub lives in memory and is gone when the program exits. A PortMaster's save all instead
        // writes its configuration to nonvolatile memory, so that it outlasts a restart.
        if (line.equals("save all"))
        {
            return "";
        }
        // Only the reply text is sent: this stub keeps running, keeps every open connection and
        // keeps its in-memory configuration. A PortMaster that gets reboot actually restarts and
        // drops its sessions.
        if (line.equals("reboot"))
        {
            return "Rebooting";
        }
        if (w[0].equals("tftp") && w.length == 3)
        {
            File f = new File(w[2]);
            if (!f.isFile())
            {
                throw new Exception("File not found: " + w[2]);
            }
            return f.length() + " bytes loaded";
        }
        throw new Exception("Invalid command");
    }

    /**
     * "set section entry attr value...", "set entry attr value..." for an entry of a table in the
     * view, or "set section attr value..." for a Config section.
     */
    String set(LinkedHashMap sections, String[] w) throws Exception
    {
        Section s = (Section)sections.get(w[1]);
        if (s != null && s.m_table)
        {
            LinkedHashMap attrs = (LinkedHashMap)s.m_items.get(w[2]);
            if (attrs == null || w.length < 5)
            {
                throw new Exception("No " + w[1] + " " + w[2]);
            }
            attrs.put(w[3], join(w, 4));
            return "";
        }
        if (s == null)
        {
            for (Iterator i = sections.values().iterator(); i.hasNext();)
            {
                Section t = (Section)i.next();
                if (t.m_table && t.m_items.containsKey(w[1]))
                {
                    ((LinkedHashMap)t.m_items.get(w[1])).put(w[2], join(w, 3));
                    return "";
                }
            }
            s = new Section(false);
            sections.put(w[1], s);
        }
        s.m_items.put(w[2], join(w, 3));
        return "";
    }

    String reset(String view, String port) throws Exception
    {
        Section ports = (Section)sections(view).get("port");
        boolean found = false;
        if (ports != null)
        {
            for (Iterator i = ports.m_items.keySet().iterator(); i.hasNext();)
            {
                String name = (String)i.next();
                if (port.equals("all") || port.equalsIgnoreCase(name))
                {
                    m_dials.remove(view + " " + name);
                    found = true;
                }
            }
        }
        if (!found)
        {
            throw new Exception("No such port " + port);
        }
        return "Port " + port + " reset";
    }

    /**
     * Takes the first free port of the view, or on a PM-4 of the first up board, for the
     * location; gives the port and the slot (null on a PM-3).
     */
    String[] dial(String view, String location) throws Exception
    {
        Section locations = (Section)sections(view).get("location");
        LinkedHashMap loc = (locations == null) ? null : (LinkedHashMap)locations.m_items.get(location);
        if (loc == null)
        {
            throw new Exception("connection failed: no location " + location);
        }
        String slot = null;
        if (m_hardware.equals("PM-4"))
        {
            for (Iterator i = m_boards.keySet().iterator(); slot == null && i.hasNext();)
            {
                String board = (String)i.next();
                slot = "up".equals(boardState(board)) ? board : null;
            }
            view = slot;
        }
        Section ports = (view == null) ? null : (Section)sections(view).get("port");
        for (Iterator i = (ports == null) ? null : ports.m_items.keySet().iterator(); i != null && i.hasNext();)
        {
            String port = (String)i.next();
            if (!m_dials.containsKey(view + " " + port))
            {
                m_dials.put(view + " " + port, new int[] { 0, loc.containsKey("telephone") ? 1 : 0 });
                return new String[] { port, slot };
            }
        }
        throw new Exception("No available dialout ports");
    }

    /**
     * The next state of a port and its termination code: a dialed port goes IDLE, CONNECTING,
     * then ESTABLISHED (and stays so) when its location has a telephone, else IDLE with code 3.
     */
    synchronized String[] nextState(String key)
    {
        int[] dial = (int[])m_dials.get(key);
        if (dial == null || ++dial[0] == 1)
        {
            return new String[] { "IDLE", "0" };
        }
        if (dial[0] == 2)
        {
            return new String[] { "CONNECTING", "0" };
        }
        if (dial[1] == 1)
        {
            return new String[] { "ESTABLISHED", "0" };
        }
        m_dials.remove(key);
        return new String[] { "IDLE", "3" };
    }

    /**
     * One tick of a monitor: a session monitor reports every port of the view or slot, a port
     * monitor ports inst to endInst-1 of its slot.
     */
    synchronized void report(Connection c, String[] w)
    {
        String view = w[1].equals("-1") ? c.m_view : w[1];
        Section ports = (Section)sections(view).get("port");
        for (Iterator i = (ports == null) ? null : ports.m_items.keySet().iterator(); i != null && i.hasNext();)
        {
            String port = (String)i.next();
            String line;
            if (w[0].equals(PORT_MONITOR))
            {
                int n = Integer.parseInt(port.substring(1));
                if (n < Integer.parseInt(w[3]) || n >= Integer.parseInt(w[4]))
                {
                    continue;
                }
                String[] state = nextState(view + " " + port);
                line = "portio " + view + " " + port + " " + state[0] + " " + state[1];
            }
            else
            {
                line = "sessions " + (view.equals("global") ? "-" : view) + " " + port + " " + nextState(view + " " + port)[0];
            }
            c.send("* " + line);
            if (c.m_debug)
            {
                c.send("* debug " + line);
            }
        }
    }

    /**
     * One client connection with its own view, monitors, asynchronous requests and upgrade.
     */
    class Connection implements Runnable
    {
        Socket m_socket;
        PrintWriter m_out;
        String m_view = "global";
        boolean m_loggedIn;
        boolean m_debug;
        /** Monitor arguments less the interval, or an async request ID, to its TimerTask. */
        Hashtable m_tasks = new Hashtable();
        long m_expected;
        long m_received;

        Connection(Socket socket)
        {
            m_socket = socket;
        }

        synchronized void send(String line)
        {
            m_out.println(line);
        }

        public void run()
        {
            try
            {
                m_out = new PrintWriter(new OutputStreamWriter(m_socket.getOutputStream(), "UTF-8"), true);
                BufferedReader in = new BufferedReader(new InputStreamReader(m_socket.getInputStream(), "UTF-8"));
                String line;
                while ((line = in.readLine()) != null)
                {
                    String[] w = line.split(" ", 3);
                    String status = "ok";
                    String text;
                    try
                    {
                        text = request(w[1], (w.length > 2) ? w[2] : "");
                    }
                    catch (Exception e)
                    {
                        status = "err";
                        text = String.valueOf(e.getMessage());
                    }
                    // every line but the last goes as "n-text"
                    String[] lines = text.split("\n");
                    synchronized (this)
                    {
                        for (int i = 0; i < lines.length - 1; i++)
                        {
                            m_out.println(w[0] + "-" + lines[i]);
                        }
                        m_out.println(w[0] + " " + status + " " + lines[lines.length - 1]);
                    }
                }
            }
            catch (IOException e)
            {
                // the client went away
            }
            for (Iterator i = m_tasks.values().iterator(); i.hasNext();)
            {
                ((TimerTask)i.next()).cancel();
            }
            try
            {
                m_socket.close();
            }
            catch (IOException e)
            {
            }
        }

        String request(String verb, String args) throws Exception
        {
            final String[] w = args.split(" +");
            if (verb.equals("login"))
            {
                m_loggedIn = w.length == 2 && w[1].equals(m_logins.get(w[0]));
                if (!m_loggedIn)
                {
                    throw new Exception("Login incorrect");
                }
                return m_hardware + " " + m_comos + m_secondary;
            }
            if (!m_loggedIn)
            {
                throw new Exception("Login required");
            }
            if (verb.equals("cmd"))
            {
                return command(this, args);
            }
            if (verb.equals("async"))
            {
                if (!m_hardware.equals("PM-4"))
                {
                    throw new Exception("Asynchronous commands are not supported");
                }
                return startAsync(w);
            }
            if (verb.equals("kill"))
            {
                TimerTask task = (TimerTask)m_tasks.remove(args);
                if (task != null)
                {
                    task.cancel();
                }
                return "";
            }
            if (verb.equals("monitor") || verb.equals("unmonitor"))
            {
                String key = args.substring(0, args.lastIndexOf(' '));
                TimerTask task = (TimerTask)m_tasks.remove(key);
                if (task != null)
                {
                    task.cancel();
                }
                if (verb.equals("monitor"))
                {
                    task = new TimerTask()
                    {
                        public void run()
                        {
                            report(Connection.this, w);
                        }
                    };
                    m_tasks.put(key, task);
                    m_timer.schedule(task, 0, Long.parseLong(w[5]));
                }
                return "";
            }
            if (verb.equals("debug"))
            {
                m_debug = true;
                return "";
            }
            if (verb.equals("stopasync"))
            {
                return "";
            }
            if (verb.equals("upgrade"))
            {
                return upgrade(w);
            }
            throw new Exception("Invalid request " + verb);
        }

        /**
         * The outcome of "type slot command" is decided now and sent as "* async id text" a
         * moment after the reply that gives the request ID.
         */
        String startAsync(String[] w)
        {
            final String id = Integer.toString(++m_requestIDs);
            String text;
            try
            {
                if (w[2].equals("dial"))
                {
                    String[] port = dial(m_view, w[3]);
                    text = "Starting dial to location " + w[3] + " using " + port[0] + " on Slot " + port[1];
                    if (w.length > 4 && w[4].equals("-x"))
                    {
                        // the debug line goes first, in the same send
                        text = "Dial debug: location " + w[3] + ", slot " + port[1] + ", port " + port[0] + "\n* async " + id + " " + text;
                    }
                }
                else
                {
                    text = command(this, join(w, 2));
                }
            }
            catch (Exception e)
            {
                text = e.getMessage();
            }
            final String line = "* async " + id + " " + text;
            TimerTask task = new TimerTask()
            {
                public void run()
                {
                    m_tasks.remove(id);
                    send(line);
                }
            };
            m_tasks.put(id, task);
            m_timer.schedule(task, 200);
            return id;
        }

        /**
         * "begin bytes", "data base64" for each chunk, then "end", which checks the byte count.
         */
        String upgrade(String[] w) throws Exception
        {
            if (w[0].equals("begin"))
            {
                m_expected = Long.parseLong(w[1]);
                m_received = 0;
                return "";
            }
            if (w[0].equals("data"))
            {
                m_received += Base64.getDecoder().decode(w[1]).length;
                return "";
            }
            if (m_received != m_expected)
            {
                throw new Exception(m_received + " bytes received, " + m_expected + " expected");
            }
            return m_received + " bytes received";
        }
    }
}
