/*
 * Runs one reader of each FAST family against a real source and checks the fields of the alerts
 * they produce. The sources are tailed files, a dated-file directory, an in-memory HSQLDB table
 * reached over its network listener, and local HTTP servers. startAgentReaders writes a tool pack
 * and a reader-state file into ./tools, starts the database and sensor, then calls
 * configureFastCenter and startupReaders on the shared FastCenter. Alerts from every reader flow
 * through LISTENER into ALERTS, and await and find take them out again. Tests run by their @Order
 * number, not their place in the file, because later tests rely on earlier ones: the dir reader's
 * second file, the db reader's id, and the restart of all readers. Tests that share a number use
 * distinct aliases, so each one waits only for its own alerts.
 */
package com.zenrator.core;

import static org.junit.jupiter.api.Assertions.*;

import com.zenrator.puma.alerts.Alert;
import com.zenrator.puma.core.AlertListener;
import com.zenrator.puma.tools.UdlDataDictionary;
import com.zenrator.puma.util.UAIDGenerator;
import com.zenrator.sensor.StandInSensor;
import com.zenrator.util.core.PumaProperties;
import com.zenrator.util.udl.Udl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import org.hsqldb.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * One reader of each FAST family, started the way the agent starts them: a tool pack and
 * tools/readerState.xml in the working directory, then configureFastCenter and startupReaders.
 * Each test writes records to its source and checks the fields of the alerts that come out.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FastCenterReadersTest {

    /**
     * Resolved against the JVM's working directory, which must also hold run/tools/syslog.xml.
     * startAgentReaders deletes it before use and stop deletes it again, so nothing in it survives
     * a run.
     */
    static final File TOOLS = new File("tools");
    /**
     * Being static, JUnit creates this directory once for the whole class, and every test writes
     * its logs and extra tool packs under it.
     */
    @TempDir
    static File WORK;
    /**
     * Every alert the listener receives, in arrival order, with all access guarded by this list's
     * monitor. find takes a matching alert out, so each alert satisfies at most one await, and an
     * alert awaited twice has to arrive twice.
     */
    static final List<Alert> ALERTS = new ArrayList<>();
    /**
     * Adds under the monitor and wakes every waiter in await. The same listener goes to the UAID
     * generator, the FastCenter constructor and setFATEListener, so all three paths land in
     * ALERTS.
     */
    static final AlertListener LISTENER = a -> { synchronized (ALERTS) { ALERTS.add(a); ALERTS.notifyAll(); } };
    /**
     * Day pattern for the dated fw, nb, nav and sws file names. It must agree with the readers'
     * 'Daily: yyyymmdd' formatter type, or a reader would look for a file that was never written.
     */
    static final String DAY = "yyyyMMdd";

    /**
     * Shared by all tests. The agent-started readers live in it, and tests that build their own
     * readers pass it to setFastCenter so their alerts reach the same listener.
     */
    static FastCenter fc;
    static Server db;
    static Connection sql;
    static StandInSensor sensor;

    @BeforeAll
    static void startAgentReaders() throws Exception {
        // Clears any state file left in tools by an earlier run, so the readers start from the
        // start points written below.
        delete(TOOLS);
        // The fw directory has to exist before the dated firewall file is written into it.
        new File(WORK, "fw").mkdirs();
        TOOLS.mkdirs();

        int dbPort;
        // Binding port 0 lets the OS pick a free port; the socket is closed at once so the
        // database server can bind the same number.
        try (ServerSocket s = new ServerSocket(0)) { dbPort = s.getLocalPort(); }
        db = new Server();
        // Null writers keep the database server from logging to the console.
        db.setLogWriter(null);
        db.setErrWriter(null);
        db.setAddress("127.0.0.1");
        db.setPort(dbPort);
        db.setDatabaseName(0, "");
        // Database 0 is the in-memory catalog mem:fast, so the table exists only while this server
        // runs.
        db.setDatabasePath(0, "mem:fast");
        db.start();
        // The connection goes through the server's network listener, the same route the db reader
        // takes with protocol hsqldb:hsql on this port.
        sql = DriverManager.getConnection("jdbc:hsqldb:hsql://127.0.0.1:" + dbPort, "SA", "");
        // The columns line up with the Db pack's matcher, which expects the row as id, src, usr
        // and act separated by tabs. The pack turns src into SourceMachine and 'usr: act' into
        // EventInfo.
        sql.createStatement().execute("create table ev (id int, src varchar(40), usr varchar(40), act varchar(80))");
        // Row 1 is in the table before the reader starts. databaseRowsAfterTheLastIdBecomeAlerts
        // asserts that no alert is ever made from it, although the configuration's idStartPoint is
        // -1.
        sql.createStatement().execute("insert into ev values (1, '192.0.2.10', 'old', 'select before the reader')");
        // Built with the same user, password and path that the ips configuration below uses.
        // sensorEventsPolledOverHttpsBecomeAlerts appends an event to sensor.txt and expects it to
        // come out of the ips reader.
        sensor = new StandInSensor(0, "fast", "secret", new File(WORK, "sensor.txt"), "/cgi-bin/sdee-server");

        // The kiss configuration sets no logStartPoint, so this line is already in the log when
        // that reader starts.
        write(new File(WORK, "syslog.log"), "Dec 12 10:00:01 gate sshd[410]: Accepted password for old from 192.0.2.1 port 1 ssh2\n", false);
        // Yesterday's firewall file is the dir reader's logLocation.
        // directoryReaderMovesOnToTheNextDatedFile awaits this denial first, then writes today's
        // file.
        write(new File(WORK, "fw/fw-" + day(-1) + ".log"), "DENY TCP 203.0.113.9:4444 -> 192.0.2.1:23\n", false);
        // The unix, raw and buf logs start empty, so with logStartPoint 0 their readers see only
        // what the tests append.
        write(new File(WORK, "auth.log"), "", false);
        write(new File(WORK, "raw.log"), "", false);
        write(new File(WORK, "buf.log"), "", false);
        // Only the W3C header line is present at the start; w3cLinesGoThroughTheReformatterChain
        // asserts that no alert ever carries it.
        write(new File(WORK, "web.log"), "#Fields: date time c-ip cs-method cs-uri-stem sc-status\n", false);

        // The Syslog pack comes from run/tools under the working directory. The failure reasons,
        // accounts and auth package asserted in the syslog tests come from its patterns.
        Files.copy(new File("run/tools/syslog.xml").toPath(), new File(TOOLS, "syslog.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Writes PACK as a second tool pack in the same tools directory, giving the Firewall, W3C,
        // Db and Ips tool ids.
        write(new File(TOOLS, "families.xml"), PACK, false);
        // The state file lists one ReaderConfiguration per family, and reader() adds logInterval 1
        // and autoStart true to each. Single quotes spare the Java string from escapes, and '>' in
        // the db queries is written &gt; because it sits inside an XML attribute. The db reader
        // gets the HSQLDB driver and this run's port; the ips reader gets the sensor's port and
        // credentials.
        write(new File(TOOLS, FastCenter.FILE_state), "<configState>"
            + reader("kiss", "KissReader", "Syslog", "logLocation='" + WORK + "/syslog.log'")
            + reader("unix", "UnixSyslogFileReader", "Syslog", "logLocation='" + WORK + "/auth.log' logStartPoint='0' logStartPoint_type='long'")
            + reader("raw", "RawSyslogFileReader", "Syslog", "logLocation='" + WORK + "/raw.log' logStartPoint='0' logStartPoint_type='long'")
            + reader("buf", "BufferedReader", "Syslog", "logLocation='" + WORK + "/buf.log' recordDelim='[BDQo=,[BCg=='")
            + reader("dir", "DirectoryReader", "Firewall", "logLocation='" + WORK + "/fw/fw-" + day(-1) + ".log' logStartPoint='0' logStartPoint_type='long'"
                + " fileFormatterType='Daily: yyyymmdd' logPrefix='fw-' logPostfix='.log'")
            + reader("w3c", "StrategyReader", "W3C", "logLocation='" + WORK + "/web.log' reformatter='RefW3CDefault'")
            + reader("db", "DatabaseIDBasedReader", "Db", "repositoryDriverClass='org.hsqldb.jdbc.JDBCDriver' protocol='hsqldb:hsql'"
                + " computerName='127.0.0.1' port='" + dbPort + "' username='SA' idStartPoint='-1' idColumnNumber='1' readerOutput='Alert'"
                + " queryString='select id, src, usr, act from ev where id &gt; ? order by id' preQueryCheck='select count(*) from ev where id &gt; ?'"
                + " idQuery='select max(id) from ev'")
            + reader("ips", "SdeeReader", "Ips", "server='127.0.0.1' port='" + sensor.getPort() + "' user='fast' password='secret'"
                + " logLocation='/cgi-bin/sdee-server'")
            + "</configState>", false);

        // The property map is a JVM-wide instance. FastCenter is built from it below, so the
        // settings that follow are made before construction.
        ContegoCorePropertyMap.createInstance(new PumaProperties(), false, null, null); // once a JVM
        PumaProperties props = ContegoCorePropertyMap.getInstance().puma();
        props.setProperty("RestrictPatternFilename", "false");
        // Save-cycle settings go into the puma properties before the FastCenter exists.
        // restartResumesFromTheSavedState writes the state itself by calling saveState.
        props.setProperty(FastCenter.PROP_SAVE_CYCLE, "600000");
        props.setProperty(FastCenter.PROP_MIN_SAVE_CYCLE, "0");
        // The UAID generator gets the same listener as FastCenter, so alerts it raises also land
        // in ALERTS.
        UAIDGenerator.createInstance(LISTENER);
        fc = new FastCenter(ContegoCorePropertyMap.getInstance(), LISTENER);
        FastCenter.setFATEListener(LISTENER);
        // configureFastCenter reads the packs and reader state from tools, then startupReaders
        // starts the readers. restartResumesFromTheSavedState repeats this pair, in this order, to
        // bring the agent back up.
        fc.configureFastCenter();
        fc.startupReaders();
    }

    /**
     * Pauses the save cycle with no end, then stops every reader, unhooks the listener, and shuts
     * the sensor, the connection and the server. Deleting tools last removes any state file that
     * saving wrote.
     */
    @AfterAll
    static void stop() throws Exception {
        fc.pauseSaveCycle(Long.MAX_VALUE, null);
        fc.stopAllReaders(true);
        FastCenter.setFATEListener(null);
        sensor.stop();
        sql.close();
        db.stop();
        delete(TOOLS);
    }

    /**
     * Appends two failed logins and a cron line to the kiss reader's log. alertOf matches an
     * account against DestinationAccount or the start of EventInfo, so 'admin' and 'root' pick out
     * the two failures. The cron line matches no Syslog pattern and comes back as an
     * unmatched-data alert whose ExtraneousInfo holds the raw text.
     */
    @Test
    @Order(1)
    void tailedSyslogLinesBecomeAlertsWithTheirFields() throws Exception {
        write(new File(WORK, "syslog.log"),
            "Dec 12 10:00:05 gate sshd[412]: Failed password for invalid user admin from 192.0.2.7 port 52144 ssh2\n"
            + "Dec 12 10:00:09 gate sshd[413]: Failed password for root from 192.0.2.8 port 52150 ssh2\n"
            + "Dec 12 10:00:19 gate cron[99]: (root) CMD (run-parts /etc/cron.hourly)\n", true);
        Alert a = await("UserLogonFailure", "kiss", "admin");
        assertEquals("192.0.2.7", field(a, "SourceMachine"));
        assertEquals("gate", field(a, "DestinationMachine"));
        assertEquals("unknown account", field(a, "FailureReason"));
        assertEquals("bad password", field(await("UserLogonFailure", "kiss", "root"), "FailureReason"));
        Alert unmatched = await("InternalNewToolData", "FastEvaluator", "Unmatched Syslog kiss data");
        assertTrue(((String) field(unmatched, "ExtraneousInfo")).contains("cron[99]"));

        // The unix reader's kernel DROP line must become a CoreDenial. assertEquals(22, ...) boxes
        // to Integer, so DestinationPort has to be an Integer, not the text 22.
        write(new File(WORK, "auth.log"), "Dec 12 10:01:00 gate kernel: IN=eth0 SRC=203.0.113.5 DST=192.0.2.1 LEN=60 PROTO=TCP SPT=4444 DPT=22 DROP\n", true);
        a = await("CoreDenial", "unix", null);
        assertEquals(22, field(a, "DestinationPort"));
        assertEquals("TCP", field(a, "Protocol"));
    }

    /**
     * The raw reader must expand 'last message repeated 1 times' into a second copy of the line
     * before it. find removes each match, so the two awaits for dave take two separate alerts.
     * Erin's line comes after both, so once her alert is in, any third dave alert would already be
     * listed, and the final find would return it.
     */
    @Test
    @Order(1)
    void aMessageRepeatedOnceComesOutTwice() throws Exception {
        write(new File(WORK, "raw.log"), "Dec 12 10:04:00 gate sshd[600]: Failed password for dave from 192.0.2.12 port 3 ssh2\n"
            + "Dec 12 10:04:01 gate last message repeated 1 times\n"
            + "Dec 12 10:04:02 gate sshd[601]: Failed password for erin from 192.0.2.13 port 4 ssh2\n", true);
        await("UserLogonFailure", "raw", "dave");
        await("UserLogonFailure", "raw", "dave");
        await("UserLogonFailure", "raw", "erin");
        assertNull(find(alertOf("UserLogonFailure", "raw", "dave")));
    }

    /**
     * recordDelim lists two delimiters separated by a comma. The first record ends in a newline
     * and the second in a carriage return and newline. Each must give its own SourceMachine, so
     * neither record may run on into the other.
     */
    @Test
    @Order(1)
    void theEarliestOfSeveralRecordDelimitersEndsTheRecord() throws Exception {
        write(new File(WORK, "buf.log"), "Dec 12 10:05:00 gate sshd[700]: Failed password for frank from 192.0.2.14 port 5 ssh2\n"
            + "Dec 12 10:05:01 gate sshd[701]: Failed password for grace from 192.0.2.15 port 6 ssh2\r\n", true);
        assertEquals("192.0.2.14", field(await("UserLogonFailure", "buf", "frank"), "SourceMachine"));
        assertEquals("192.0.2.15", field(await("UserLogonFailure", "buf", "grace"), "SourceMachine"));
    }

    /**
     * Order 2 runs after the order-1 tests and before the db and restart tests. The first await
     * takes the denial from yesterday's file written at setup; once today's file appears the
     * reader has to switch to it, and currentLogLocation in its configuration records the switch.
     */
    @Test
    @Order(2)
    void directoryReaderMovesOnToTheNextDatedFile() throws Exception {
        Alert a = await("CoreDenial", "dir", null);
        assertEquals("203.0.113.9", field(a, "SourceMachine"));
        write(new File(WORK, "fw/fw-" + day(0) + ".log"), "DENY UDP 198.51.100.3:53 -> 192.0.2.1:161\n", false);
        a = await("CoreDenial", "dir", null);
        assertEquals("198.51.100.3", field(a, "SourceMachine"));
        // DestinationPort is group 5 of the Firewall matcher, the destination port, and compares
        // equal to an Integer like the other type 2 fields.
        assertEquals(161, field(a, "DestinationPort"));
        assertTrue(fc.getReaderConfiguration("dir").getAttribute("currentLogLocation").getDataAsString().endsWith(day(0) + ".log"));
    }

    @Test
    @Order(3)
    void w3cLinesGoThroughTheReformatterChain() throws Exception {
        // auth.log is cut back to empty, so the unix reader's file becomes shorter than the point
        // it had read to.
        write(new File(WORK, "auth.log"), "", false);
        write(new File(WORK, "web.log"), "2026-12-12 10:00:00 198.51.100.20 GET /admin.php 404\n", true);
        // The W3C matcher skips date and time, then captures client, method and the rest. Group 1
        // becomes SourceMachine, group 2 AlertActivityType, and group 3 ('/admin.php 404')
        // EventInfo.
        Alert a = await("HTTPServerAccess", "w3c", null);
        assertEquals("198.51.100.20", field(a, "SourceMachine"));
        assertEquals("GET", field(a, "AlertActivityType"));
        assertEquals("/admin.php 404", field(a, "EventInfo"));
        // Reader threads may add alerts while the stream runs, so the scan holds the same monitor
        // the listener uses.
        synchronized (ALERTS) {
            assertTrue(ALERTS.stream().noneMatch(x -> String.valueOf(field(x, "ExtraneousInfo")).contains("#Fields")));
        }
    }

    /**
     * Row 2 is inserted after the reader started. Through the Db pack, src becomes SourceMachine
     * and '$2: $3' makes the EventInfo 'mallory: drop table payroll'.
     */
    @Test
    @Order(4)
    void databaseRowsAfterTheLastIdBecomeAlerts() throws Exception {
        sql.createStatement().execute("insert into ev values (2, '192.0.2.11', 'mallory', 'drop table payroll')");
        Alert a = await("DataBaseAccess", "db", null);
        assertEquals("192.0.2.11", field(a, "SourceMachine"));
        assertEquals("mallory: drop table payroll", field(a, "EventInfo"));
        // Gives the reader time to poll again. Row 1 would show up with EventInfo 'old: select
        // before the reader', which alertOf with 'old' matches by prefix, so find must come back
        // empty.
        Thread.sleep(1500);
        assertNull(find(alertOf("DataBaseAccess", "db", "old")));
        // The configuration's id start point has moved to the highest id read, 2, and is held as a
        // long.
        assertEquals(2L, fc.getReaderConfiguration("db").getAttribute("idStartPoint").getDataAsLong());
    }

    /**
     * Order 5. The Ips matcher needs a tab-separated record with Alert as one field; its groups
     * are the host id (1), the signature id (2), the description (3), and the attacker and target
     * addresses (4, 5). So SignatureName '$2 $3 from $4 to $5' reads as asserted, and
     * ExtraneousInfo holds the host id ips1.
     */
    @Test
    @Order(5)
    void sensorEventsPolledOverHttpsBecomeAlerts() throws Exception {
        write(new File(WORK, "sensor.txt"), "<sd:evIdsAlert eventId='7' severity='high'><sd:originator><sd:hostId>ips1</sd:hostId></sd:originator>"
            + "<sd:signature description='ICMP Echo Request' id='2000'/><sd:participants><sd:attacker><sd:addr>203.0.113.66</sd:addr>"
            + "<sd:port>0</sd:port></sd:attacker><sd:target><sd:addr>192.0.2.1</sd:addr><sd:port>0</sd:port></sd:target></sd:participants>"
            + "</sd:evIdsAlert>\n", true);
        Alert a = await("InferredAttack", "ips", null);
        assertEquals("2000 ICMP Echo Request from 203.0.113.66 to 192.0.2.1", field(a, "SignatureName"));
        assertEquals("ips1", field(a, "ExtraneousInfo"));
    }

    @Test
    @Order(6)
    void restartResumesFromTheSavedState() throws Exception {
        File log = new File(WORK, "syslog.log");
        write(log, "Dec 12 10:01:30 gate sshd[499]: Failed password for carol from 192.0.2.9 port 2 ssh2\n", true);
        await("UserLogonFailure", "kiss", "carol");
        // the agent's shutdown hook: stop the readers, then save their state with the save cycle paused
        fc.stopAllReaders(false);
        fc.pauseSaveCycle(Long.MAX_VALUE, null);
        fc.saveState();
        // The saved kiss logStartPoint must equal the file length, meaning the reader stopped
        // right after carol's line. savedStartPoint returns -1 when no kiss entry holds a start
        // point, which can never equal a length.
        assertEquals(log.length(), savedStartPoint(new File(TOOLS, FastCenter.FILE_state)), "the saved state does not hold where the reader stopped");
        fc.unpauseSaveCycle();
        Thread.sleep(1500); // the reader threads see the stop at their next poll
        fc.stopAllReaders(true);
        // After this clear, any kiss logon failure found after the restart could only come from
        // reading carol's line a second time.
        synchronized (ALERTS) { ALERTS.clear(); }
        // written while the agent is down: only a reader that resumes at the saved point sees it
        write(log, "Dec 12 10:02:00 gate sshd[500]: Accepted publickey for alice from 198.51.100.4 port 40022 ssh2\n", true);

        // The saved state is read back, so kiss must begin at the saved offset. Alice's logon is
        // the only new line, and after a further poll no UserLogonFailure from kiss may appear.
        fc.configureFastCenter();
        fc.startupReaders();
        assertEquals("publickey", field(await("UserLogon", "kiss", "alice"), "AuthPackage"));
        Thread.sleep(1500);
        assertNull(find(alertOf("UserLogonFailure", "kiss", null)));
    }

    @Test
    @Order(7)
    void patternsAndFormattersFillTheFieldsInOrder() throws Exception {
        // Two CoreAccess patterns share the screen pattern 'login'. The first one's matcher
        // ^never$ fails on every input, so a line has to fall through to the second. The second
        // matcher captures address, port and protocol, and the formatter on SourceMachine applies
        // only when its condition matches the matcherInput $1.
        write(new File(WORK, "eval.xml"), """
            <FASTConfiguration>
             <FastToolId id="Eval" description="evaluation rules" version="1" version_type="int">
              <FastPattern alertName="CoreAccess" description="contains but does not match" version="1" version_type="int"
                pattern="login" matcher="^never$"/>
              <FastPattern alertName="CoreAccess" description="login" version="1" version_type="int"
                pattern="login" matcher="^login (\\S+) port (\\S+) (\\S+)$">
               <FastField fieldName="SourceMachine" type="1" type_type="int" defaultValue="$1" version="0" version_type="int">
                <FastFormatter condition="10\\.(\\d+)\\.(\\d+)\\.(\\d+)" description="inside" format="inside host $5-$7" version="0"
                  matcherInput="$1"/>
               </FastField>
               <FastField fieldName="DestinationPort" type="2" type_type="int" defaultValue="$2" version="0" version_type="int"/>
               <FastField fieldName="Protocol" type="1" type_type="int" defaultValue="$3" version="0" version_type="int"/>
              </FastPattern>
             </FastToolId>
            </FASTConfiguration>
            """, false);
        // configureFastCenterUdl adds the Eval pack, parsed from the file, to the running
        // FastCenter.
        fc.configureFastCenterUdl(FastCenter.loadFastData(new File(WORK, "eval.xml").getPath()));

        // For this line the condition captures 1, 2 and 3, and the asserted 'inside host 1-3'
        // shows $5 and $7 resolving to its first and third groups. Port 22 fills the type 2
        // DestinationPort as an Integer.
        fc.processToolData("Eval", "eval", "login 10.1.2.3 port 22 tcp");
        Alert a = await("CoreAccess", "eval", null);
        assertEquals("inside host 1-3", field(a, "SourceMachine"));
        assertEquals(22, field(a, "DestinationPort"));
        assertEquals("tcp", field(a, "Protocol"));

        // This address is outside the condition, so SourceMachine keeps the default $1. 'ssh'
        // cannot fill the type 2 DestinationPort, which is left null.
        fc.processToolData("Eval", "eval", "login 192.0.2.4 port ssh udp");
        a = await("CoreAccess", "eval", null);
        assertEquals("192.0.2.4", field(a, "SourceMachine"));
        assertNull(field(a, "DestinationPort"));

        // 'logout' does not contain 'login', so no pattern applies, and the raw text comes back as
        // an unmatched-data alert for tool Eval, alias eval.
        fc.processToolData("Eval", "eval", "logout 192.0.2.4");
        assertEquals("logout 192.0.2.4", field(await("InternalNewToolData", "FastEvaluator", "Unmatched Eval eval"), "ExtraneousInfo"));
        // An unknown tool id produces an evaluation-error alert whose EventInfo starts with the
        // asserted text.
        fc.processToolData("NoSuchPack", "eval", "login 192.0.2.4 port 22 tcp");
        assertNotNull(await("InternalNewToolData", "FastEvaluator", "Evaluation error for key NoSuchPack. Could not resolve FastToolId"));
    }

    @Test
    @Order(8)
    void dataDictionaryAgreesWithTheAlertClasses() throws Exception {
        UdlDataDictionary dd = UdlDataDictionary.getUdlDataDictionary();
        // Lists the directory Alert.class was loaded from. The alert classes must sit on the class
        // path as files, not inside a jar, for the File constructor and list to work.
        File dir = new File(Alert.class.getResource("Alert.class").toURI()).getParentFile();
        int checked = 0;
        // The filter skips nested and anonymous classes, whose names contain '$'.
        for (String f : dir.list((d, n) -> n.endsWith(".class") && !n.contains("$"))) {
            Class<?> c = Class.forName("com.zenrator.puma.alerts." + f.replace(".class", ""));
            // Non-alert classes, abstract ones and, just below, classes without a String
            // constructor are skipped, not counted.
            if (!Alert.class.isAssignableFrom(c) || java.lang.reflect.Modifier.isAbstract(c.getModifiers()))
                continue;
            java.lang.reflect.Constructor<?> ctor;
            try { ctor = c.getConstructor(String.class); } catch (NoSuchMethodException e) { continue; }
            Alert a = (Alert) ctor.newInstance("check");
            String name = (String) c.getField("NAME").get(null);
            // The dictionary's id is padded with default values or cut to the length of the
            // class's own id before comparing, so only the positions the class fills are checked.
            assertArrayEquals(java.util.Arrays.copyOf(dd.getEventIDByName(name), a.getEventId().length), a.getEventId(), name);
            // a class that declares fewer fields than its parent still carries the parent's
            int parent = Alert.class.equals(c.getSuperclass()) ? 0 : c.getSuperclass().getField("NUMBER_OF_FIELDS").getInt(null);
            // For example, a subclass declaring 5 fields under a parent declaring 8 must map to 8
            // field names in the dictionary.
            assertEquals(Math.max(parent, c.getField("NUMBER_OF_FIELDS").getInt(null)), dd.getAllFieldNames(a.getEventId()).length, name);
            checked++;
        }
        // Requiring more than 300 checked classes stops a scan that finds few or no classes from
        // passing.
        assertTrue(checked > 300);
    }

    @Test
    @Order(9)
    void multiLineReaderSendsWholeEntriesAfterTruncationAndRestart() throws Exception {
        File log = new File(WORK, "multi.log");
        // The line has no newline yet, so the reader must hold back a record whose delimiter has
        // not arrived.
        write(log, "Dec 12 10:03:00 gate sshd[600]: Failed password for erin from 192.0.", false);
        Udl c = new Udl("ReaderConfiguration");
        c.addAttribute("readerName", "multi");
        c.addAttribute("toolId", "Syslog");
        c.addAttribute("logLocation", log.getPath());
        c.addAttribute("logStartPoint", 0L);
        c.addAttribute("logInterval", 1L);
        c.addAttribute("delimiter", "\n");
        com.zenrator.puma.tools.fast.readers.MultiLineReader r = new com.zenrator.puma.tools.fast.readers.MultiLineReader();
        r.setFastCenter(fc);
        assertTrue(r.setConfiguration(c));
        assertTrue(r.startReading());
        Thread.sleep(1500); // the reader wakes while the line is still being written
        write(log, "2.12 port 3 ssh2\n", true);
        // SourceMachine carries both halves joined, so the reader sent the line only once its
        // delimiter was written.
        assertEquals("192.0.2.12", field(await("UserLogonFailure", "multi", "erin"), "SourceMachine"));
        // the log is cut back to a shorter one
        write(log, "Dec 12 10:04:00 gate sshd[7]: Failed password for fay from 192.0.2.13 port 4 ssh2\n", false);
        assertEquals("192.0.2.13", field(await("UserLogonFailure", "multi", "fay"), "SourceMachine"));
        // Stopping with false and starting the same object again must resume reading: gina's
        // appended line still has to arrive.
        r.stopReading(false);
        assertTrue(r.startReading());
        write(log, "Dec 12 10:05:00 gate sshd[8]: Failed password for gina from 192.0.2.14 port 5 ssh2\n", true);
        assertEquals("192.0.2.14", field(await("UserLogonFailure", "multi", "gina"), "SourceMachine"));
        r.stopReading(true);
    }

    @Test
    @Order(10)
    void mcafeeActivityTimesAndMessagesAreCutAtTheRightPlace() {
        com.zenrator.puma.tools.fast.readers.McafeeActivityLogReader r = new com.zenrator.puma.tools.fast.readers.McafeeActivityLogReader();
        // The month/day/year fields come back as year-month-day, and 12:30 AM becomes hour 00,
        // with a nine-digit fraction.
        assertEquals("02-03-11 00:30:00.000000000", r.createTimestampFormat("3/11/02\t12:30 AM\tUpdate"));
        // removeTimestamp drops everything through the fourth tab (date, time, action and account)
        // and leaves only the message.
        assertEquals("An unknown error", r.removeTimestamp("3/11/02\t2:00 PM\tUpdate\tEXAMPLEDOMAIN\\user1\tAn unknown error"));
    }

    /**
     * Same check as the dir test, but for the non-blocking reader built through started(), with
     * its own nb directory and prefix.
     */
    @Test
    @Order(11)
    void nonBlockingDirectoryReaderMovesOnToTheNextDatedFile() throws Exception {
        new File(WORK, "nb").mkdirs();
        write(new File(WORK, "nb/nb-" + day(-1) + ".log"), "DENY TCP 203.0.113.21:4444 -> 192.0.2.1:23\n", false);
        com.zenrator.puma.tools.fast.readers.NoblockDirectoryReader r = started(new com.zenrator.puma.tools.fast.readers.NoblockDirectoryReader(), "nb", "Firewall", WORK + "/nb/nb-" + day(-1) + ".log", "fileFormatterType", "Daily: yyyymmdd", "logPrefix", "nb-", "logPostfix", ".log");
        assertEquals("203.0.113.21", field(await("CoreDenial", "nb", null), "SourceMachine"));
        write(new File(WORK, "nb/nb-" + day(0) + ".log"), "DENY UDP 198.51.100.22:53 -> 192.0.2.1:161\n", false);
        assertEquals("198.51.100.22", field(await("CoreDenial", "nb", null), "SourceMachine"));
        r.stopReading(true);
    }

    @Test
    @Order(12)
    void trendReaderReadsOnAfterEmptyLines() throws Exception {
        // Ten empty lines come first, and the reader must keep reading past them. The date on the
        // next line is replaced by its epoch milliseconds, and the rest of the line follows after
        // a space.
        com.zenrator.puma.tools.fast.readers.TrendBufferedReader r = trendReader("trend1", "\n".repeat(10) + "Mon Mar 14 18:39:19 GMT 2011 scan started\n");
        assertEquals("1300127959000 scan started", field(await("InternalNewToolData", "FastEvaluator", "Unmatched Syslog trend1"), "ExtraneousInfo"));
        r.stopReading(true);
    }

    @Test
    @Order(12)
    void trendDatesWithAFourLetterZoneAreCutWhereTheyEnd() throws Exception {
        // CEST has four letters where GMT has three. The number asserted is followed directly by '
        // scan done', so the zone is neither left in the text nor cut short.
        com.zenrator.puma.tools.fast.readers.TrendBufferedReader r = trendReader("trend2", "Tue Jun 14 18:39:19 CEST 2011 scan done\n");
        assertEquals("1308069559000 scan done", field(await("InternalNewToolData", "FastEvaluator", "Unmatched Syslog trend2"), "ExtraneousInfo"));
        r.stopReading(true);
    }

    @Test
    @Order(13)
    void rdepEventLargerThanAQuarterOfTheBufferArrivesWhole() throws Exception {
        com.zenrator.puma.tools.fast.readers.RdepReader r = rdepReader();
        // a response body as the reader's thread reads it once the connection is open
        String event = "<evAlert eventId=\"8\">" + "x".repeat(40000) + "</evAlert>";
        // reset and handleConnection(null) set the reader up as its thread would once a connection
        // opens. readLoop then reads the body from the stream with no connection object.
        r.reset();
        assertTrue(r.handleConnection(null));
        assertTrue(r.readLoop(null, new java.io.ByteArrayInputStream(("<events xmlns=\"urn:rdep\">" + event + "</events>").getBytes())));
        // Only the evAlert element is sent, without the wrapping events element. No Syslog pattern
        // matches it, so it arrives as unmatched data.
        assertEquals(event, field(await("InternalNewToolData", "FastEvaluator", "Unmatched Syslog rdep"), "ExtraneousInfo"));
    }

    @Test
    @Order(13)
    void rdepEventOverTheMaximumSizeIsDroppedAndTheNextOneArrives() throws Exception {
        com.zenrator.puma.tools.fast.readers.RdepReader r = rdepReader();
        String next = "<evAlert eventId=\"10\">after the big one</evAlert>";
        // the first event grows the char buffer to its maximum and is dropped there
        r.reset();
        assertTrue(r.handleConnection(null));
        assertTrue(r.readLoop(null, new java.io.ByteArrayInputStream(("<events xmlns=\"urn:rdep\"><evAlert eventId=\"9\">"
            + "x".repeat(300000) + "</evAlert>" + next + "</events>").getBytes())));
        // If the oversized event had been sent at all, its alert would come earlier in ALERTS and
        // await would return it, failing the comparison with next.
        assertEquals(next, field(await("InternalNewToolData", "FastEvaluator", "Unmatched Syslog rdep"), "ExtraneousInfo"));
    }

    @Test
    @Order(13)
    void rdepByteNotValidInTheCharsetIsReadAsTheReplacementCharacter() throws Exception {
        com.zenrator.puma.tools.fast.readers.RdepReader r = rdepReader();
        r.reset();
        assertTrue(r.handleConnection(null));
        // é is encoded as a single Latin-1 byte. With no connection there are no headers to name a
        // charset, so the reader's own decoder rejects the byte and the text carries U+FFFD in its
        // place.
        byte[] body = "<events xmlns=\"urn:rdep\"><evAlert eventId=\"12\">caf\u00e9 in Latin-1</evAlert></events>".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        assertTrue(r.readLoop(null, new java.io.ByteArrayInputStream(body)));
        assertEquals("<evAlert eventId=\"12\">caf\ufffd in Latin-1</evAlert>", field(await("InternalNewToolData", "FastEvaluator", "Unmatched Syslog rdep"), "ExtraneousInfo"));
    }

    @Test
    @Order(13)
    void rdepResponseIsReadInTheCharsetItsContentTypeDeclares() throws Exception {
        String event = "<evAlert eventId=\"11\">caf\u00e9 in Latin-1</evAlert>";
        // A local HTTP server that answers at the event path with a Latin-1 body and a
        // Content-Type naming that charset.
        com.sun.net.httpserver.HttpServer sensor = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        sensor.createContext("/cgi-bin/event-server", x -> {
            byte[] body = ("<events xmlns=\"urn:rdep\">" + event + "</events>").getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
            x.getResponseHeaders().add("Content-Type", "text/xml; charset=ISO-8859-1");
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        sensor.start();
        com.zenrator.puma.tools.fast.readers.RdepReader r = rdepReader();
        java.net.URLConnection events = new java.net.URL("http://127.0.0.1:" + sensor.getAddress().getPort() + "/cgi-bin/event-server").openConnection();
        r.reset();
        // an events response of an open subscription: the decoder comes from its headers
        assertTrue(r.handleConnection(null));
        assertTrue(r.handleHeaders(events));
        // handleHeaders takes the charset from the response headers, so readLoop decodes é intact,
        // unlike rdepByteNotValidInTheCharsetIsReadAsTheReplacementCharacter.
        assertTrue(r.readLoop(events, events.getInputStream()));
        sensor.stop(0);
        assertEquals(event, field(await("InternalNewToolData", "FastEvaluator", "Unmatched Syslog rdep"), "ExtraneousInfo"));
    }

    /**
     * setConfiguration of the scanner reader installs a process-wide java.net.Authenticator. A
     * request from the configured host gets the configured user name, and any other host gets
     * null.
     */
    @Test
    @Order(14)
    void qualysCredentialsGoOnlyToTheConfiguredHost() throws Exception {
        Udl c = new Udl("ReaderConfiguration");
        c.addAttribute("toolId", "Qualys");
        c.addAttribute("url", "https://qualysapi.example.com");
        c.addAttribute("username", "scanner");
        c.addAttribute("password", "secret");
        com.zenrator.puma.tools.fast.readers.QualysGuardReader r = new com.zenrator.puma.tools.fast.readers.QualysGuardReader();
        r.setFastCenter(fc);
        assertTrue(r.setConfiguration(c));
        // what any URL connection of the process gets when a server asks it for a password
        assertEquals("scanner", java.net.Authenticator.requestPasswordAuthentication("qualysapi.example.com", null, 443, "https", "api", "basic").getUserName());
        assertNull(java.net.Authenticator.requestPasswordAuthentication("intranet.example.com", null, 80, "http", "intranet", "basic"));
    }

    /**
     * With no report, the first change query fails with 500. The reader must repeat the query with
     * the same since_datetime, derived from lastTimeQueryRan in qualysReader, instead of moving it
     * forward.
     */
    @Test
    @Order(15)
    void qualysAsksAgainFromTheSameTimeAfterAFailedChangeQuery() throws Exception {
        List<String> since = new ArrayList<>();
        com.sun.net.httpserver.HttpServer api = qualysApi(since, new ArrayList<>(), 0, null);
        com.zenrator.puma.tools.fast.readers.QualysGuardReader r = qualysReader(api);
        // Waits up to 15 s for two change queries; if fewer arrive, subList below throws.
        awaitSize(since, 2);
        r.stopReading(true);
        api.stop(0);
        assertEquals(List.of("2011-03-14T18:39:19Z", "2011-03-14T18:39:19Z"), since.subList(0, 2));
    }

    @Test
    @Order(15)
    void qualysNextQueryCoversTheTimeSpentFetchingHosts() throws Exception {
        List<String> since = new ArrayList<>();
        List<Long> asked = new ArrayList<>();
        // An empty ASSET_RANGE_INFO element is not an empty string, so the asset report answers
        // 200 after 2.5 s.
        com.sun.net.httpserver.HttpServer api = qualysApi(since, asked, 2500, "<ASSET_RANGE_INFO></ASSET_RANGE_INFO>");
        com.zenrator.puma.tools.fast.readers.QualysGuardReader r = qualysReader(api);
        awaitSize(since, 2);
        r.stopReading(true);
        api.stop(0);
        // since_datetime is GMT text with second precision. It is parsed in GMT and compared, in
        // milliseconds, against the arrival time of the first query.
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        gmt.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        // the first query finds a host whose report takes 2.5 s; the next asks from before the first query
        assertTrue(gmt.parse(since.get(1)).getTime() <= asked.get(0), since + " first asked at " + new Date(asked.get(0)));
    }

    @Test
    @Order(16)
    void rotatingLogReaderReadsTheNewFileOnceTheLogIsRenamedAwayAndMadeAgain() throws Exception {
        File log = new File(WORK, "rotating.log");
        write(log, "first\n", false);
        com.zenrator.util.RotatingLogReader r = new com.zenrator.util.RotatingLogReader(log);
        // readLine keeps the trailing newline.
        assertEquals("first\n", r.readLine());
        // After the rename, a new file takes the old name. The reader must notice and read the new
        // file instead of the renamed one.
        assertTrue(log.renameTo(new File(WORK, "rotating.log.1")));
        write(log, "second\n", false);
        assertEquals("second\n", r.readLine());
        r.close();
    }

    @Test
    @Order(16)
    void addressFieldsLeaveOutTruncatedOrEmptyAddresses() throws Exception {
        // Both fields are type 0. In the line below, the first group has only three dotted parts
        // and the second group is empty, so both fields must be left null instead of holding
        // partial text.
        write(new File(WORK, "addr.xml"), """
            <FASTConfiguration>
             <FastToolId id="Addr" description="address fields" version="1" version_type="int">
              <FastPattern alertName="CoreDenial" description="denied" version="1" version_type="int" pattern="^deny" matcher="^deny (\\S*) &gt; (\\S*)$">
               <FastField fieldName="SourceMachine" type="0" type_type="int" defaultValue="$1" version="0" version_type="int"/>
               <FastField fieldName="DestinationMachine" type="0" type_type="int" defaultValue="$2" version="0" version_type="int"/>
              </FastPattern>
             </FastToolId>
            </FASTConfiguration>
            """, false);
        fc.configureFastCenterUdl(FastCenter.loadFastData(new File(WORK, "addr.xml").getPath()));
        fc.processToolData("Addr", "addr", "deny 192.0.2 > ");
        Alert a = await("CoreDenial", "addr", null);
        assertNull(field(a, "SourceMachine"));
        assertNull(field(a, "DestinationMachine"));
        fc.processToolData("Addr", "addr", "deny 192.0.2.5 > 192.0.2.9");
        // String.valueOf compares the text form, so the field's own type need not be String.
        assertEquals("192.0.2.9", String.valueOf(field(await("CoreDenial", "addr", null), "DestinationMachine")));
    }

    @Test
    @Order(16)
    void toolPacksAreBuiltWithTheConfiguredPatternImplementation() throws Exception {
        List<Udl> built = new ArrayList<>();
        // The factory receives the pattern's Udl array, records its first element and delegates to
        // the Apache regex factory, so the pack still builds.
        fc.setPatternImpl(p -> { built.add(p[0]); return com.zenrator.tools.fast.FastPatternApacheRegex.getFactory().get(p); });
        try {
            fc.configureFastCenterUdl(com.zenrator.util.udl.UdlParse.fromXml("""
                <FASTConfiguration><FastToolId id="Built" description="factory" version="1" version_type="int">
                 <FastPattern alertName="CoreDenial" description="denied" version="1" version_type="int" pattern="^deny" matcher="^deny$"/>
                </FastToolId></FASTConfiguration>"""));
        } finally {
            // Restored in finally because fc is shared, and later packs must again be built with
            // the Apache regex factory.
            fc.setPatternImpl(com.zenrator.tools.fast.FastPatternApacheRegex.getFactory());
        }
        // One FastPattern leads to one call, and the Udl passed is the FastPattern element itself,
        // holding its description.
        assertEquals(1, built.size());
        assertEquals("denied", built.get(0).getAttribute("description").getDataAsString());
    }

    @Test
    @Order(16)
    void fastFileReaderMadeByItsTypeNameReadsItsLog() throws Exception {
        File log = new File(WORK, "plain.log");
        write(log, "", false);
        // FastCenter makes a reader of logType FastFileReader with the no-argument constructor
        com.zenrator.puma.tools.fast.readers.FastFileReader r = started(new com.zenrator.puma.tools.fast.readers.FastFileReader(), "plain", "Syslog", log.getPath());
        write(log, "Dec 12 10:06:00 gate sshd[900]: Failed password for ivan from 192.0.2.17 port 8 ssh2\n", true);
        // The Syslog pack's failure pattern fills SourceMachine for the plain alias, just as for
        // the agent-started readers.
        assertEquals("192.0.2.17", field(await("UserLogonFailure", "plain", "ivan"), "SourceMachine"));
        r.stopReading(true);
    }

    @Test
    @Order(16)
    void nortonLinesAfterALineWithoutACommaStillArrive() throws Exception {
        new File(WORK, "nav").mkdirs();
        // The first line has no comma and the second does. The first must pass unchanged and must
        // not keep the second from arriving.
        write(new File(WORK, "nav/nav-" + day(0) + ".log"), "2A0B0F0C1E05\n2A0B0F0C1E06,Virus found,EICAR\n", false);
        com.zenrator.puma.tools.fast.readers.NortonAVDirectoryReader r = started(new com.zenrator.puma.tools.fast.readers.NortonAVDirectoryReader(), "nav", "Firewall", WORK + "/nav/nav-" + day(0) + ".log", "fileFormatterType", "Daily: yyyymmdd", "logPrefix", "nav-", "logPostfix", ".log");
        assertEquals("2A0B0F0C1E05", field(await("InternalNewToolData", "FastEvaluator", "Unmatched Firewall nav"), "ExtraneousInfo"));
        // The leading field of the second line is rewritten as the asserted timestamp, and the
        // rest is kept after the comma.
        assertEquals("2012-12-15 12:30:06.000,Virus found,EICAR", field(await("InternalNewToolData", "FastEvaluator", "Unmatched Firewall nav"), "ExtraneousInfo"));
        r.stopReading(true);
    }

    @Test
    @Order(16)
    void flexTellerReaderPassesOverOtherFilesWithTheLogPostfix() throws Exception {
        File dir = new File(WORK, "teller");
        dir.mkdirs();
        // summary.log has the .log postfix but neither the 12- prefix nor the 7- midfix. The
        // reader must pass over it and pick the file built from prefix, midfix and postfix.
        write(new File(dir, "summary.log"), "", false);
        Udl c = new Udl("ReaderConfiguration");
        c.addAttribute("readerName", "teller");
        c.addAttribute("toolId", "Syslog");
        c.addAttribute("logLocation", dir.getPath());
        c.addAttribute("logPrefix", "12-");
        c.addAttribute("logMidfix", "7-");
        c.addAttribute("logPostfix", ".log");
        c.addAttribute("logInterval", 1);
        com.zenrator.puma.tools.fast.readers.FlexTellerReader r = new com.zenrator.puma.tools.fast.readers.FlexTellerReader();
        r.setFastCenter(fc);
        assertTrue(r.setConfiguration(c));
        // Written before startReading, so the reader finds the file on its first look at the
        // directory.
        write(new File(dir, "12-7-20110314.log"), "Dec 12 10:08:00 gate sshd[902]: Failed password for kim from 192.0.2.19 port 10 ssh2\n", false);
        assertTrue(r.startReading());
        assertEquals("192.0.2.19", field(await("UserLogonFailure", "teller", "kim"), "SourceMachine"));
        r.stopReading(true);
    }

    @Test
    @Order(16)
    void twoLineRecordHalfWrittenAtAPollArrivesWhole() throws Exception {
        File log = new File(WORK, "two.log");
        // The first line ends after the source address. Its continuation starts with a space and
        // is written only after a poll.
        write(log, "Dec 12 10:07:00 gate sshd[901]: Failed password for judy from 192.0.2.18\n", false);
        com.zenrator.puma.tools.fast.readers.TwoLineReader r = started(new com.zenrator.puma.tools.fast.readers.TwoLineReader(), "two", "Syslog", log.getPath());
        Thread.sleep(2500); // a poll reads the first line before its continuation is written
        write(log, " port 11 ssh2\n", true);
        assertEquals("192.0.2.18", field(await("UserLogonFailure", "two", "judy"), "SourceMachine"));
        r.stopReading(true);
    }

    @Test
    @Order(16)
    void symantecWebSecurityLinesAfterALineWithoutACommaStillArrive() throws Exception {
        new File(WORK, "sws").mkdirs();
        write(new File(WORK, "sws/sws-" + day(0) + ".log"), "20110311\n20110311,101500,1=2,60=http://example.com/\n", false);
        com.zenrator.puma.tools.fast.readers.SymantecWebSecurityReader r = started(new com.zenrator.puma.tools.fast.readers.SymantecWebSecurityReader(), "sws", "Firewall", WORK + "/sws/sws-" + day(0) + ".log", "fileFormatterType", "Daily: yyyymmdd", "logPrefix", "sws-", "logPostfix", ".log");
        assertEquals("20110311", field(await("InternalNewToolData", "FastEvaluator", "Unmatched Firewall sws"), "ExtraneousInfo"));
        // The date and time fields are replaced by epoch milliseconds in the JVM's default time
        // zone (GregorianCalendar months count from 0). The remaining fields follow, separated by
        // tabs instead of commas.
        assertEquals(new java.util.GregorianCalendar(2011, 2, 11, 10, 15, 0).getTimeInMillis() + "\t1=2\t60=http://example.com/",
            field(await("InternalNewToolData", "FastEvaluator", "Unmatched Firewall sws"), "ExtraneousInfo"));
        r.stopReading(true);
    }

    @Test
    @Order(16)
    void kissReaderReadsALogThatIsCreatedAfterItStarted() throws Exception {
        Udl c = new Udl("ReaderConfiguration");
        c.addAttribute("readerName", "late");
        c.addAttribute("toolId", "Syslog");
        // late.log does not exist yet when the reader starts.
        c.addAttribute("logLocation", WORK + "/late.log");
        c.addAttribute("logInterval", 1);
        com.zenrator.puma.tools.fast.readers.KissReader r = new com.zenrator.puma.tools.fast.readers.KissReader();
        r.setFastCenter(fc);
        assertTrue(r.setConfiguration(c));
        assertTrue(r.startReading());
        Thread.sleep(1500); // the reader polls while the log is still missing
        write(new File(WORK, "late.log"), "Dec 12 10:06:00 gate sshd[9]: Failed password for hank from 192.0.2.16 port 6 ssh2\n", false);
        assertEquals("192.0.2.16", field(await("UserLogonFailure", "late", "hank"), "SourceMachine"));
        r.stopReading(true);
    }

    @Test
    @Order(16)
    void fullDateSyslogLinesWithoutADatePassThroughUnchanged() throws Exception {
        File log = new File(WORK, "fulldt.log");
        write(log, "scan started without a date\n", false);
        com.zenrator.puma.tools.fast.readers.UnixSyslogFullDTFileReader r = started(new com.zenrator.puma.tools.fast.readers.UnixSyslogFullDTFileReader(), "fulldt", "Syslog", log.getPath());
        // A line with no date at its start is passed on exactly as written.
        assertEquals("scan started without a date", field(await("InternalNewToolData", "FastEvaluator", "Unmatched Syslog fulldt"), "ExtraneousInfo"));
        r.stopReading(true);
    }

    @Test
    @Order(16)
    void solarisSnareLinesWithAnUnknownMonthNameAreKeptAsTheyAre() throws Exception {
        File log = new File(WORK, "snare.log");
        write(log, "header,150,2,login - local,,Thu OCT 13 10:11:12 GMT 2005, + 123 msec,subject,root\n"
            + "header,150,2,login - local,,Thu Oct 13 10:11:12 GMT 2005, + 123 msec,subject,root\n", false);
        com.zenrator.puma.util.SolarisSnareLogFile f = new com.zenrator.puma.util.SolarisSnareLogFile(log);
        // A month name in capitals is not recognised, so the first line comes back untouched.
        assertEquals("header,150,2,login - local,,Thu OCT 13 10:11:12 GMT 2005, + 123 msec,subject,root", f.readLine());
        // A recognised date field is rewritten, and the msec field after it is dropped from the
        // line.
        assertEquals("header,150,2,login - local,,2005-10-13 10:11:12.000,subject,root", f.readLine());
        f.close();
    }

    @Test
    @Order(16)
    void cyberGuardKeepsTheDestinationByteOrderWhenFlipDstIsOff() throws Exception {
        File log = new File(WORK, "cyberguard.log");
        write(log, "1300127959 fw1 src=16908480 dst=3325256709 oper=0 action=deny\n", false);
        Udl c = new Udl("ReaderConfiguration");
        c.addAttribute("logLocation", log.getPath());
        c.addAttribute("logStartPoint", 0L);
        c.addAttribute("flipDst", false);
        com.zenrator.puma.util.CyberGuardLogFile f = new com.zenrator.puma.util.CyberGuardLogFile(c);
        // Both numeric addresses come out dotted, with dst in the byte order it was written
        // because flipDst is false. The trailing action field is not in the returned line.
        assertEquals("1300127959 fw1 src=192.0.2.1 dst=198.51.100.5 oper=0", f.readLine());
        f.close();
    }

    @Test
    @Order(16)
    void datedSingleLineEntriesReachTheRawDataHandler() throws Exception {
        File log = new File(WORK, "dated.log");
        write(log, "2011-03-14 18:39:19 scan started\n2011-03-14 18:39:20 scan done\n", false);
        Udl c = new Udl("ReaderConfiguration");
        c.addAttribute("logLocation", log.getPath());
        c.addAttribute("logStartPoint", 0L);
        c.addAttribute("DateFormat", "yyyy-MM-dd HH:mm:ss");
        com.zenrator.puma.util.DatedMultilineLogFile f = new com.zenrator.puma.util.DatedMultilineLogFile(c);
        List<String> sent = new ArrayList<>();
        // The handler records each CharSequence sent to it, so readLine must also hand each entry
        // to the handler.
        f.setDataHandler(new com.zenrator.tools.fast.DataHandler() {
            public boolean startReading(com.zenrator.puma.util.LogFile file) { return true; }
            public boolean stopReading() { return true; }
            public boolean softRestart(com.zenrator.puma.util.LogFile file) { return true; }
            public void send(java.nio.ByteBuffer data) { }
            public void send(CharSequence data) { sent.add(data.toString()); }
        });
        // List.of evaluates its arguments left to right, so the two reads are compared, in order,
        // with what the handler got.
        assertEquals(List.of(f.readLine(), f.readLine()), sent);
        f.close();
    }

    /**
     * Runs with the other order-15 tests despite its place in the file, because OrderAnnotation
     * sorts by number. Each row becomes an evaluation-error alert because no tool pack is
     * configured for the reader's toolId.
     */
    @Test
    @Order(15)
    void qualysVulnerabilityWithoutDetailsGoesOutWithoutTheCategoryOfTheOneBefore() throws Exception {
        String found = "<LAST_FOUND>2011-03-14T18:39:19Z</LAST_FOUND>";
        // Two findings on one host, and only QID 38170 has VULN_DETAILS. Each row reads: time,
        // address, title, category, severity, three empty fields and the result.
        com.sun.net.httpserver.HttpServer api = qualysApi(new ArrayList<>(), new ArrayList<>(), 0, "<ASSET_RANGE_INFO><HOST><IP>192.0.2.5</IP><VULN_INFO_LIST>"
            + "<VULN_INFO><QID>38170</QID>" + found + "<RESULT>TLSv1.0</RESULT></VULN_INFO>"
            + "<VULN_INFO><QID>99999</QID>" + found + "<RESULT>port 23 open</RESULT></VULN_INFO></VULN_INFO_LIST></HOST>"
            + "<VULN_DETAILS id=\"qid_38170\"><TITLE>Weak protocol</TITLE><SEVERITY>3</SEVERITY><CATEGORY>General remote services</CATEGORY></VULN_DETAILS>"
            + "</ASSET_RANGE_INFO>");
        com.zenrator.puma.tools.fast.readers.QualysGuardReader r = qualysReader(api);
        Alert first = await("InternalNewToolData", "FastEvaluator", "Evaluation error for key Qualys");
        Alert second = await("InternalNewToolData", "FastEvaluator", "Evaluation error for key Qualys");
        r.stopReading(true);
        api.stop(0);
        assertEquals("Cannot Evaluate Qualys(QualysGuardReader)::1300127959000\t192.0.2.5\tWeak protocol\tGeneral remote services\t3\t\t\t\tTLSv1.0", field(first, "ExtraneousInfo"));
        // The second row's title, category and severity are empty: nothing from the first
        // finding's details is carried over.
        assertEquals("Cannot Evaluate Qualys(QualysGuardReader)::1300127959000\t192.0.2.5\t\t\t\t\t\t\tport 23 open", field(second, "ExtraneousInfo"));
    }

    /**
     * The first change query finds a host, but the empty report makes the asset request fail with
     * 500 and no body. The next change query must repeat the same since_datetime.
     */
    @Test
    @Order(15)
    void qualysAsksAgainFromTheSameTimeAfterAFailedAssetReport() throws Exception {
        List<String> since = new ArrayList<>();
        com.sun.net.httpserver.HttpServer api = qualysApi(since, new ArrayList<>(), 0, "");
        com.zenrator.puma.tools.fast.readers.QualysGuardReader r = qualysReader(api);
        awaitSize(since, 2);
        r.stopReading(true);
        api.stop(0);
        assertEquals(List.of("2011-03-14T18:39:19Z", "2011-03-14T18:39:19Z"), since.subList(0, 2));
    }

    @Test
    @Order(15)
    void qualysHostWithoutVulnerabilitiesLeavesTheNextHostsRowsInTheBatch() throws Exception {
        com.sun.net.httpserver.HttpServer api = qualysApi(new ArrayList<>(), new ArrayList<>(), 0, "<ASSET_RANGE_INFO>"
            + "<HOST><IP>192.0.2.4</IP></HOST><HOST><IP>192.0.2.5</IP><VULN_INFO_LIST><VULN_INFO><QID>99999</QID>"
            + "<LAST_FOUND>2011-03-14T18:39:19Z</LAST_FOUND><RESULT>port 23 open</RESULT></VULN_INFO></VULN_INFO_LIST></HOST></ASSET_RANGE_INFO>");
        com.zenrator.puma.tools.fast.readers.QualysGuardReader r = qualysReader(api);
        // The first host has no VULN_INFO_LIST, and the first evaluation error is still the second
        // host's row.
        Alert a = await("InternalNewToolData", "FastEvaluator", "Evaluation error for key Qualys");
        r.stopReading(true);
        api.stop(0);
        assertEquals("Cannot Evaluate Qualys(QualysGuardReader)::1300127959000\t192.0.2.5\t\t\t\t\t\t\tport 23 open", field(a, "ExtraneousInfo"));
    }

    @Test
    @Order(15)
    void qualysVulnerabilityWithALastFoundTimeInAnotherFormatGoesOutWithTheTimeItWasRead() throws Exception {
        com.sun.net.httpserver.HttpServer api = qualysApi(new ArrayList<>(), new ArrayList<>(), 0, "<ASSET_RANGE_INFO><HOST><IP>192.0.2.5</IP><VULN_INFO_LIST>"
            + "<VULN_INFO><QID>99999</QID><LAST_FOUND>14/03/2011 18:39</LAST_FOUND><RESULT>port 23 open</RESULT></VULN_INFO></VULN_INFO_LIST></HOST></ASSET_RANGE_INFO>");
        // This LAST_FOUND is not in the format the other reports use, so the row carries the time
        // it was read. The millisecond value between '::' and the first tab must lie between
        // before and now.
        long before = System.currentTimeMillis();
        com.zenrator.puma.tools.fast.readers.QualysGuardReader r = qualysReader(api);
        String row = String.valueOf(field(await("InternalNewToolData", "FastEvaluator", "Evaluation error for key Qualys"), "ExtraneousInfo"));
        r.stopReading(true);
        api.stop(0);
        long found = Long.parseLong(row.substring(row.indexOf("::") + 2, row.indexOf('\t')));
        assertTrue(found >= before && found <= System.currentTimeMillis(), row);
        assertTrue(row.endsWith("\t192.0.2.5\t\t\t\t\t\t\tport 23 open"), row);
    }

    /** Starts the reader on the shared FastCenter, reading location from its start each second; more are further attribute name, value pairs. */
    static <R extends com.zenrator.tools.fast.FastReader> R started(R r, String name, String toolId, String location, String... more) {
        // logStartPoint 0 as a long and logInterval 1 as an int, the same types the state file
        // declares.
        Udl c = new Udl("ReaderConfiguration");
        c.addAttribute("readerName", name);
        c.addAttribute("toolId", toolId);
        c.addAttribute("logLocation", location);
        c.addAttribute("logStartPoint", 0L);
        c.addAttribute("logInterval", 1);
        // The extras are read as name and value pairs; an odd count indexes past the end of the
        // array.
        for (int i = 0; i < more.length; i += 2)
            c.addAttribute(more[i], more[i + 1]);
        r.setFastCenter(fc);
        assertTrue(r.setConfiguration(c));
        assertTrue(r.startReading());
        return r;
    }

    /** An RDEP reader for 127.0.0.1, configured but not started: a test feeds it response bodies. */
    static com.zenrator.puma.tools.fast.readers.RdepReader rdepReader() throws Exception {
        Udl c = new Udl("ReaderConfiguration");
        c.addAttribute("readerName", "rdep");
        c.addAttribute("toolId", "Syslog");
        c.addAttribute("logInterval", 1);
        c.addAttribute("server", "127.0.0.1");
        c.addAttribute("user", "fast");
        c.addAttribute("password", "secret");
        // logStartPoint is given as the text -1, not a long. The reader is only configured here,
        // and tests drive reset, handleConnection and readLoop themselves.
        c.addAttribute("logStartPoint", "-1");
        c.addAttribute("logLocation", "/cgi-bin/event-server");
        com.zenrator.puma.tools.fast.readers.RdepReader r = new com.zenrator.puma.tools.fast.readers.RdepReader();
        r.setFastCenter(fc);
        assertTrue(r.setConfiguration(c));
        return r;
    }

    /**
     * A QualysGuard API on a free port that notes the since_datetime of each change query and the
     * time it came. Without a report the first change query fails with a server error; with one it
     * finds a host, whose asset report, the given one, comes after the delay (an empty one fails
     * with a server error). Later change queries find no changes.
     */
    static com.sun.net.httpserver.HttpServer qualysApi(List<String> since, List<Long> asked, long delay, String report) throws IOException {
        com.sun.net.httpserver.HttpServer api = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        api.createContext("/msp/host_results_changes.php", x -> {
            // n counts the change queries before this one. It is read under the lock together with
            // the recording, so only the first query (n = 0) gets the host or the server error.
            int n;
            synchronized (since) {
                n = since.size();
                asked.add(System.currentTimeMillis());
                // The query must be since_datetime alone. getQuery returns it decoded, and
                // removing the name leaves the value.
                since.add(x.getRequestURI().getQuery().replace("since_datetime=", ""));
                since.notifyAll();
            }
            String body = n == 0 && report != null ? "<HOST_LIST><IP>192.0.2.5</IP></HOST_LIST>" : "<HOST_LIST></HOST_LIST>";
            x.getResponseHeaders().add("Content-Type", "text/xml");
            // Without a report, the first answer is a 500. body.length() equals the byte count
            // because the body is ASCII.
            x.sendResponseHeaders(n == 0 && report == null ? 500 : 200, body.length());
            x.getResponseBody().write(body.getBytes());
            x.close();
        });
        api.createContext("/msp/asset_range_info.php", x -> {
            // The delay is how long the report takes; an interruption just ends the wait early.
            try { Thread.sleep(delay); } catch (InterruptedException e) { }
            String body = report;
            x.getResponseHeaders().add("Content-Type", "text/xml");
            // Reached only after a change query listed a host, which requires a non-null report.
            // An empty report is sent as a 500 with length -1, meaning no body.
            x.sendResponseHeaders(report.isEmpty() ? 500 : 200, report.isEmpty() ? -1 : body.length());
            x.getResponseBody().write(body.getBytes());
            x.close();
        });
        api.start();
        return api;
    }

    static com.zenrator.puma.tools.fast.readers.QualysGuardReader qualysReader(com.sun.net.httpserver.HttpServer api) {
        Udl c = new Udl("ReaderConfiguration");
        c.addAttribute("toolId", "Qualys");
        // url points at the local API. lastTimeQueryRan is where the asserted since_datetime comes
        // from, and timeBetweenQueries 0 lets the next change query follow at once.
        c.addAttribute("url", "http://127.0.0.1:" + api.getAddress().getPort());
        c.addAttribute("username", "scanner");
        c.addAttribute("password", "secret");
        c.addAttribute("lastTimeQueryRan", 1300127959000L);
        c.addAttribute("timeBetweenQueries", 0L);
        com.zenrator.puma.tools.fast.readers.QualysGuardReader r = new com.zenrator.puma.tools.fast.readers.QualysGuardReader();
        r.setFastCenter(fc);
        assertTrue(r.setConfiguration(c));
        assertTrue(r.startReading());
        return r;
    }

    static void awaitSize(List<String> list, int size) throws InterruptedException {
        // Gives up silently after 15 s, leaving the callers' assertions to fail on the short list.
        // wait releases the lock so the server handler can add entries.
        long deadline = System.currentTimeMillis() + 15000;
        synchronized (list) {
            while (list.size() < size && System.currentTimeMillis() < deadline) list.wait(1000);
        }
    }

    static com.zenrator.puma.tools.fast.readers.TrendBufferedReader trendReader(String name, String text) throws IOException {
        File log = new File(WORK, name + ".log");
        write(log, text, false);
        com.zenrator.puma.tools.fast.readers.TrendBufferedReader r = started(new com.zenrator.puma.tools.fast.readers.TrendBufferedReader(), name, "Syslog", log.getPath());
        return r;
    }

    static long savedStartPoint(File state) {
        // Returns the kiss entry's logStartPoint, or -1 if no kiss entry has one.
        Udl saved = FastCenter.loadFastData(state.getPath());
        for (Udl r : saved.elements()) {
            if (r.getAttribute("readerName").getDataAsString().equals("kiss") && r.getAttribute("logStartPoint") != null)
                return r.getAttribute("logStartPoint").getDataAsLong();
        }
        return -1;
    }

    static String reader(String name, String type, String toolId, String more) {
        // logInterval and autoStart carry _type attributes so they load as int and boolean. more
        // is inserted raw, so its quotes and escapes must already be valid XML.
        return "<ReaderConfiguration readerName='" + name + "' logType='" + type + "' toolId='" + toolId
            + "' logInterval='1' logInterval_type='int' autoStart='true' autoStart_type='boolean' " + more + "/>";
    }

    static Object field(Alert a, String name) {
        // The dictionary maps event id and field name to a position in the alert's data. A
        // negative index, for a field the event lacks, gives null instead of an exception.
        int i = UdlDataDictionary.getUdlDataDictionary().getAbsoluteFieldIndex(a.getEventId(), name);
        return i < 0 ? null : a.getData(i);
    }

    static Predicate<Alert> alertOf(String type, String alias, String account) {
        // Matches the event name and ToolAlias. A null account accepts any alert; otherwise
        // DestinationAccount must equal it or EventInfo must start with it, which is how
        // unmatched-data and evaluation-error alerts are picked by their message text.
        return a -> type.equals(UdlDataDictionary.getUdlDataDictionary().getEventName(a.getEventId()))
            && alias.equals(field(a, "ToolAlias"))
            && (account == null || account.equals(field(a, "DestinationAccount")) || String.valueOf(field(a, "EventInfo")).startsWith(account));
    }

    static Alert find(Predicate<Alert> p) {
        synchronized (ALERTS) {
            // Returning right after remove stops the for-each from stepping on. The monitor is
            // reentrant, so await can call this while holding it.
            for (Alert a : ALERTS) if (p.test(a)) { ALERTS.remove(a); return a; }
        }
        return null;
    }

    static Alert await(String type, String alias, String account) throws InterruptedException {
        // Each await allows 15 s in all. wait(left) releases the monitor so the listener can add,
        // and each wake rescans the whole list.
        long deadline = System.currentTimeMillis() + 15000;
        synchronized (ALERTS) {
            Alert a;
            while ((a = find(alertOf(type, alias, account))) == null) {
                long left = deadline - System.currentTimeMillis();
                // On timeout, the failure message lists EventInfo and ExtraneousInfo for every
                // alert still in the list, to show what did arrive.
                assertTrue(left > 0, "no " + type + " alert from " + alias + " in " + ALERTS.stream()
                    .map(x -> field(x, "EventInfo") + "/" + field(x, "ExtraneousInfo")).toList());
                ALERTS.wait(left);
            }
            return a;
        }
    }

    static String day(int offset) {
        // The offset counts whole days of 86400000 ms and is formatted in the default time zone:
        // -1 gives yesterday's file name and 0 today's.
        return new SimpleDateFormat(DAY).format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    static void write(File f, String text, boolean append) throws IOException {
        // FileWriter uses the default charset. Passing append false truncates the file, which
        // tests use both to create logs and to cut them back.
        try (Writer w = new FileWriter(f, append)) { w.write(text); }
    }

    static void delete(File f) throws IOException {
        if (f.exists())
            Files.walk(f.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
    }

    /**
     * In Firewall, the groups are protocol, source address and port, and destination address and
     * port, so DestinationPort takes $5. W3C captures client, method and the rest after date and
     * time, and Db expects an id followed by three tab-separated columns. Ips needs Alert between
     * tabs, and its numbered groups feed SignatureName and ExtraneousInfo. Backslashes are doubled
     * for the Java text block, and '>' is escaped for XML.
     */
    static final String PACK = """
        <FASTConfiguration>
         <FastToolId id="Firewall" description="rotating firewall logs" version="1" version_type="int">
          <FastPattern alertName="CoreDenial" description="denied connection" version="1" version_type="int" pattern="^DENY"
            matcher="^DENY (\\S+) ([\\d.]+):(\\d+) -&gt; ([\\d.]+):(\\d+)$">
           <FastField fieldName="Protocol" type="1" type_type="int" defaultValue="$1" version="0" version_type="int"/>
           <FastField fieldName="SourceMachine" type="1" type_type="int" defaultValue="$2" version="0" version_type="int"/>
           <FastField fieldName="DestinationPort" type="2" type_type="int" defaultValue="$5" version="0" version_type="int"/>
          </FastPattern>
         </FastToolId>
         <FastToolId id="W3C" description="W3C extended web logs" version="1" version_type="int">
          <FastPattern alertName="HTTPServerAccess" description="request" version="1" version_type="int" pattern=" (GET|POST) "
            matcher="^\\S+ \\S+ (\\S+) (\\S+) (.*)$">
           <FastField fieldName="SourceMachine" type="1" type_type="int" defaultValue="$1" version="0" version_type="int"/>
           <FastField fieldName="AlertActivityType" type="1" type_type="int" defaultValue="$2" version="0" version_type="int"/>
           <FastField fieldName="EventInfo" type="1" type_type="int" defaultValue="$3" version="0" version_type="int"/>
          </FastPattern>
         </FastToolId>
         <FastToolId id="Db" description="audit table rows" version="1" version_type="int">
          <FastPattern alertName="DataBaseAccess" description="audited statement" version="1" version_type="int" pattern="\\t"
            matcher="^\\d+\\t([^\\t]*)\\t([^\\t]*)\\t([^\\t]*)$">
           <FastField fieldName="SourceMachine" type="1" type_type="int" defaultValue="$1" version="0" version_type="int"/>
           <FastField fieldName="EventInfo" type="1" type_type="int" defaultValue="$2: $3" version="0" version_type="int"/>
          </FastPattern>
         </FastToolId>
         <FastToolId id="Ips" description="IPS sensor events" version="1" version_type="int">
          <FastPattern alertName="InferredAttack" description="signature fired" version="1" version_type="int" pattern="\\tAlert\\t"
            matcher="^\\d+\\t(\\S+) \\S+\\tAlert\\t(\\d+)\\t[^\\t]*\\t[^\\t]*\\t[^\\t]*\\t([^\\t]*)\\t[^\\t]*\\t[^\\t]*\\t([^\\t]*)\\t[^\\t]*\\t([^\\t]*)\\t.*$">
           <FastField fieldName="SignatureName" type="1" type_type="int" defaultValue="$2 $3 from $4 to $5" version="0" version_type="int"/>
           <FastField fieldName="ExtraneousInfo" type="1" type_type="int" defaultValue="$1" version="0" version_type="int"/>
          </FastPattern>
         </FastToolId>
        </FASTConfiguration>
        """;
}
