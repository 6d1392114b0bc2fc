/*
 * Each test runs the plugin in target/classes through Bukkit.main on its own thread, feeding
 * console lines through System.in and capturing System.out. The default time zone is first shifted
 * so local time reads a chosen second near midnight. server.get then waits until a stop ends main,
 * and the captured text is checked.
 */
package me.reboot.autostop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.FutureTask;

import org.bukkit.Bukkit;
import org.junit.Test;

/** Runs the stand-in server on target/classes as its start does, typing at its console. */
public class AutoStopTest {
    private static final int DAY = 24 * 3600;
    private static final String STOPPED = "執行 stop 命令中...\n[AutoStop] AutoStop plugin has been disabled!\n";

    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private final FutureTask<Void> server = new FutureTask<>(() -> {
        Bukkit.main(new String[] {"target/classes"});
        return null;
    });

    /** Sets local time to this second of the day, just into it, so that each poll sees its own second. */
    private static void setClock(int secondOfDay) throws InterruptedException {
        // Sleeps to 50 ms past the next whole second, for example 750 ms when the clock reads
        // .300.
        Thread.sleep(1050 - System.currentTimeMillis() % 1000);
        // The offset, kept in [-12 h, 12 h), puts epoch seconds plus offset on secondOfDay: a
        // target of 86368 at 3600 s UTC gives floorMod(86368 - 3600 + 43200, 86400) - 43200 =
        // -3632.
        ZoneOffset offset = ZoneOffset.ofTotalSeconds(
                Math.floorMod(secondOfDay - System.currentTimeMillis() / 1000 + DAY / 2, DAY) - DAY / 2);
        // java.time's default zone follows TimeZone.getDefault, so this moves local time for the
        // whole JVM.
        TimeZone.setDefault(new SimpleTimeZone(offset.getTotalSeconds() * 1000, ZoneId.ofOffset("GMT", offset).getId()));
    }

    private void start(int secondOfDay, String typed) throws Exception {
        System.setIn(new ByteArrayInputStream(typed.getBytes()));
        System.setOut(new PrintStream(console, true, StandardCharsets.UTF_8));
        setClock(secondOfDay);
        new Thread(server).start();
    }

    private String shown() {
        return console.toString(StandardCharsets.UTF_8);
    }

    /** The seconds left that the countdown announced, in order. */
    private String countdown() {
        // Other lines become one space, as the unmatched group adds nothing; trimming and
        // collapsing turns " 10  9 " into "10 9".
        return shown().replaceAll("(?m)^(正在重啟服務器 \\((\\d+)秒\\)|.*)\n", "$2 ").trim().replaceAll(" +", " ");
    }

    @Test(timeout = 90000)
    public void testRestartCountsDownAMinuteWhileMidnightWaits() throws Exception {
        start(DAY - 32, "testrestart\ntestrestart\n");
        server.get();
        assertTrue(shown().contains("開始測試 60 秒倒計時...\n"));
        assertTrue(shown().contains("測試已經在進行中！\n"));
        assertEquals("60 30 15 10 9 8 7 6 5 4 3 2 1", countdown());
        assertTrue(shown().endsWith(STOPPED));
    }

    @Test(timeout = 30000)
    public void skipRestartSilencesOneMidnightOnly() throws Exception {
        start(DAY - 13, "skiprestart\nskiprestart\n");
        while (!shown().contains("[系統] 檢測到跳過請求，本次午夜重啟已跳過。\n")) {
            Thread.sleep(100);
        }
        assertEquals("", countdown());
        assertTrue(shown().contains("[系統] CONSOLE 已觸發跳過下一次午夜重啟。\n下一次重啟已經設定為跳過狀態。\n"));
        // Each call waits for a new second, so local time reads 0, then DAY - 1, then 1, passing
        // midnight again.
        setClock(0);
        setClock(DAY - 1);
        setClock(1);
        server.get();
        assertTrue(countdown().equals("1") && shown().endsWith(STOPPED));
    }

    @Test(timeout = 30000)
    public void midnightStopsAfterCountdown() throws Exception {
        start(DAY - 12, "");
        server.get();
        assertEquals("10 9 8 7 6 5 4 3 2 1", countdown());
        assertTrue(shown().endsWith(STOPPED));
    }
}
