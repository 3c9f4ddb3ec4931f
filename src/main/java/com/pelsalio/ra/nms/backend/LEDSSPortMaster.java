package com.pelsalio.ra.nms.backend;

import com.pelsalio.ra.nms.amf.LEAMManager_RI;
import com.pelsalio.ra.nms.util.LEDebug;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * One TCP connection to a PortMaster. Requests are numbered lines "n verb arguments"; a reader
 * thread collects the reply lines "n-text" up to "n ok text" or "n err text", and hands the
 * unsolicited lines ("* ...") to LEAMManager_RI under this connection's resource ID.
 */
public class LEDSSPortMaster implements Runnable
{
    public static final int DEFAULT_PORT = 1643;

    String m_resource;
    Socket m_socket;
    PrintWriter m_out;
    boolean m_connected;
    int m_requests;

    /** Only one request waits for its reply at a time. */
    Object m_sendLock = new Object();
    StringBuffer m_text;
    Boolean m_ok;

    /**
     * The host is "name" or "name:port"; it is also the resource ID.
     */
    public LEDSSPortMaster(String host)
    {
        m_resource = host;
    }

    /**
     * Connects and logs in, and gives the login reply: hardware, ComOS version and, where there
     * is one, the secondary manager's slot and host.
     */
    public String connect(String user, String password) throws LEDSSException
    {
        int colon = m_resource.lastIndexOf(':');
        try
        {
            String name = (colon < 0) ? m_resource : m_resource.substring(0, colon);
            int port = (colon < 0) ? DEFAULT_PORT : Integer.parseInt(m_resource.substring(colon + 1));
            m_socket = new Socket(name, port);
            m_out = new PrintWriter(new OutputStreamWriter(m_socket.getOutputStream(), "UTF-8"), true);
        }
        catch (Exception e)
        {
            throw new LEDSSException(e.getMessage());
        }
        m_connected = true;
        Thread reader = new Thread(this, "LEDSSPortMaster " + m_resource);
        reader.setDaemon(true);
        reader.start();

        LEPMCommand login = request("login", user + " " + password);
        if (!login.getStatus())
        {
            disconnect();
            throw new LEDSSException(login.getResult());
        }
        return login.getResult();
    }

    public boolean isConnected()
    {
        return m_connected;
    }

    public LEPMCommand execute(String command)
    {
        return request("cmd", command);
    }

    /**
     * Starts an asynchronous command and gives its request ID; its output comes as
     * "async" messages.
     */
    public long async(int type, int slot, String command) throws LEDSSException
    {
        LEPMCommand reply = request("async", type + " " + slot + " " + command);
        if (!reply.getStatus())
        {
            throw new LEDSSException(reply.getResult());
        }
        return Long.parseLong(reply.getResult().trim());
    }

    public void killAsync(long requestID) throws LEDSSException
    {
        LEPMCommand reply = request("kill", Long.toString(requestID));
        if (!reply.getStatus())
        {
            throw new LEDSSException(reply.getResult());
        }
    }

    /**
     * Sends one request and waits for its reply; the result is the reply's text lines joined with
     * newlines.
     */
    public LEPMCommand request(String verb, String arguments)
    {
        synchronized (m_sendLock)
        {
            synchronized (this)
            {
                if (!m_connected)
                {
                    return new LEPMCommand(arguments, false, "Not connected to " + m_resource);
                }
                m_text = null;
                m_ok = null;
                m_out.println(++m_requests + " " + verb + " " + arguments);
                while (m_ok == null && m_connected)
                {
                    try
                    {
                        wait();
                    }
                    catch (InterruptedException e)
                    {
                        break;
                    }
                }
                if (m_ok == null)
                {
                    return new LEPMCommand(arguments, false, "Lost connection to " + m_resource);
                }
                return new LEPMCommand(arguments, m_ok.booleanValue(), (m_text == null) ? "" : m_text.toString());
            }
        }
    }

    public void disconnect()
    {
        synchronized (this)
        {
            m_connected = false;
            notifyAll();
        }
        try
        {
            if (m_socket != null)
            {
                m_socket.close();
            }
        }
        catch (IOException e)
        {
            LEDebug.getLog().logln(20, e);
        }
    }

    public void run()
    {
        try
        {
            BufferedReader in = new BufferedReader(new InputStreamReader(m_socket.getInputStream(), "UTF-8"));
            String line;
            while ((line = in.readLine()) != null)
            {
                if (line.startsWith("* "))
                {
                    LEAMManager_RI.Initialize().post(m_resource, line.substring(2));
                    continue;
                }
                int i = 0;
                while (i < line.length() && Character.isDigit(line.charAt(i)))
                {
                    i++;
                }
                if (i == 0 || i == line.length())
                {
                    continue;
                }
                String text = line.substring(i + 1);
                synchronized (this)
                {
                    if (line.charAt(i) == ' ')
                    {
                        int space = text.indexOf(' ');
                        String status = (space < 0) ? text : text.substring(0, space);
                        addText((space < 0) ? "" : text.substring(space + 1));
                        m_ok = Boolean.valueOf(status.equals("ok"));
                        notifyAll();
                    }
                    else
                    {
                        addText(text);
                    }
                }
            }
        }
        catch (IOException e)
        {
            // A connection closed by disconnect() is no fault.
            if (m_connected)
            {
                LEDebug.getLog().logln(20, e);
            }
        }
        synchronized (this)
        {
            m_connected = false;
            notifyAll();
        }
    }

    /**
     * Joins the text lines of a reply; an empty closing text adds nothing.
     */
    void addText(String text)
    {
        if (m_text == null)
        {
            m_text = new StringBuffer(text);
        }
        else if (text.length() > 0)
        {
            m_text.append('\n').append(text);
        }
    }
}
