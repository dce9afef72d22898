// Stands in for the B4X FTP server class module; own code, hands the work to Apache FtpServer (ftpserver-core).
package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

/**
 * FTP server: command port and passive data port range from _setports, users added with _adduser
 * (write permission, homed at _basedir as it is when _start runs). A failing start (port in use) is
 * logged, not thrown, so the host keeps starting.
 */
public class ftpserver extends anywheresoftware.b4a.B4AClass.ImplB4AClass implements BA.SubDelegator {
    public static java.util.HashMap<String, java.lang.reflect.Method> htSubs;

    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.ftpserver", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba))
            this.getClass().getMethod("_class_globals", ftpserver.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

    public String _basedir = "";
    private Object mCallback;
    private String mEventName = "";
    private int mCommandPort = 21;
    private int mDataPortBegin = 0;
    private int mDataPortEnd = 0;
    private final java.util.LinkedHashMap<String, String> mUsers = new java.util.LinkedHashMap<>();
    private org.apache.ftpserver.FtpServer mServer;

    public String _class_globals() throws Exception {
        _basedir = "";
        return "";
    }

    public String _initialize(BA _ba, Object _callback, String _eventname) throws Exception {
        innerInitialize(_ba);
        mCallback = _callback;
        mEventName = _eventname;
        return "";
    }

    public String _setports(int _commandport, int _dataportbegin, int _dataportend) throws Exception {
        mCommandPort = _commandport;
        mDataPortBegin = _dataportbegin;
        mDataPortEnd = _dataportend;
        return "";
    }

    public String _adduser(String _user, String _password) throws Exception {
        mUsers.put(_user, _password);
        return "";
    }

    public String _start() throws Exception {
        try {
            org.apache.ftpserver.FtpServerFactory sf = new org.apache.ftpserver.FtpServerFactory();
            org.apache.ftpserver.listener.ListenerFactory lf = new org.apache.ftpserver.listener.ListenerFactory();
            lf.setPort(mCommandPort);
            if (mDataPortBegin > 0) {
                org.apache.ftpserver.DataConnectionConfigurationFactory dc =
                        new org.apache.ftpserver.DataConnectionConfigurationFactory();
                dc.setPassivePorts(mDataPortEnd > mDataPortBegin ? mDataPortBegin + "-" + mDataPortEnd
                        : String.valueOf(mDataPortBegin));
                lf.setDataConnectionConfiguration(dc.createDataConnectionConfiguration());
            }
            sf.addListener("default", lf.createListener());
            org.apache.ftpserver.usermanager.PropertiesUserManagerFactory umf =
                    new org.apache.ftpserver.usermanager.PropertiesUserManagerFactory();
            umf.setPasswordEncryptor(new org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor());
            org.apache.ftpserver.ftplet.UserManager um = umf.createUserManager();
            String home = new java.io.File(_basedir == null || _basedir.isEmpty() ? "." : _basedir).getAbsolutePath();
            for (java.util.Map.Entry<String, String> u : mUsers.entrySet()) {
                org.apache.ftpserver.usermanager.impl.BaseUser user = new org.apache.ftpserver.usermanager.impl.BaseUser();
                user.setName(u.getKey());
                user.setPassword(u.getValue());
                user.setHomeDirectory(home);
                java.util.List<org.apache.ftpserver.ftplet.Authority> auth = new java.util.ArrayList<>();
                auth.add(new org.apache.ftpserver.usermanager.impl.WritePermission());
                auth.add(new org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission(10, 10));
                auth.add(new org.apache.ftpserver.usermanager.impl.TransferRatePermission(0, 0));
                user.setAuthorities(auth);
                um.save(user);
            }
            sf.setUserManager(um);
            mServer = sf.createServer();
            mServer.start();
        } catch (Exception e) {
            mServer = null;
            anywheresoftware.b4a.keywords.Common.Log("FTP server (" + mEventName + ") could not start on port " + mCommandPort + ": " + e);
        }
        return "";
    }

    /** Stops the server if it runs. */
    public String _stop() throws Exception {
        if (mServer != null) {
            mServer.stop();
            mServer = null;
        }
        return "";
    }

    public Object callSub(String sub, Object sender, Object[] args) throws Exception {
        BA.senderHolder.set(sender);
        return BA.SubDelegator.SubNotFound;
    }
}
