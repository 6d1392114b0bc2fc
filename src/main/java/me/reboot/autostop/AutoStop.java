/*
 * Restarts the server each midnight by dispatching the console "stop" command, with a countdown
 * broadcast during 23:59. A repeating one-second task compares the local clock against three
 * shared flags: isTesting pauses it, skipNextRestart cancels one midnight stop, and
 * midnightHandled makes the stop fire once per night. The /testrestart command runs its own
 * 60-second countdown through the same announce and stop helpers. The /skiprestart command arms
 * the skip flag, which the checker clears after using it.
 */
package me.reboot.autostop;

import java.time.LocalTime;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.jetbrains.annotations.NotNull;

public class AutoStop extends JavaPlugin implements CommandExecutor {

    private boolean isTesting = false; // 防止重複觸發測試
    private boolean skipNextRestart = false; // 跳過下次重啟的狀態
    /**
     * Starts true so that enabling the plugin during the 00:00 minute does not stop the server;
     * only a run seen during 23:59 arms it.
     */
    private boolean midnightHandled = true;

    @Override
    public void onEnable() {
        getLogger().info("AutoStop plugin (Paper 1.21.1) has been enabled!");
        getCommand("testrestart").setExecutor(this);
        getCommand("skiprestart").setExecutor(this); // 註冊跳過指令
        startChecker();
    }

    private void startChecker() {
        // Runs on the main thread every 20 ticks, about once per second at the normal tick rate,
        // starting immediately.
        new BukkitRunnable() {
            @Override
            public void run() {
                if (isTesting) return; // 如果正在執行測試，則主檢查不執行

                LocalTime now = LocalTime.now();
                int hour = now.getHour();
                int minute = now.getMinute();
                int second = now.getSecond();

                // Acts on the first run in 00:00 after a run in 23:59.
                if (hour == 0 && minute == 0 && !midnightHandled) {
                    // Set before acting so the remaining runs in the same 00:00 minute fall
                    // through and neither stop nor clear the skip flag again.
                    midnightHandled = true;
                    // 到達重啟時間點，檢查是否需要跳過
                    if (skipNextRestart) {
                        Bukkit.broadcast(Component.text("[系統] 檢測到跳過請求，本次午夜重啟已跳過。", NamedTextColor.GREEN));
                        getLogger().info("Midnight restart skipped due to /skiprestart command.");
                        skipNextRestart = false; // 重置旗標，下次將正常重啟
                    } else {
                        stopServer();
                    }
                    return;
                }

                if (hour == 23 && minute == 59) {
                    // Armed even when skipping, so the 00:00 branch still runs and resets
                    // skipNextRestart.
                    midnightHandled = false;
                    // 如果已設定跳過，則倒數期間不廣播
                    if (skipNextRestart) return;

                    // Counts down to midnight, e.g. 23:59:30 gives 30 and 23:59:00 gives 60.
                    int secondsLeft = 60 - second;
                    if (shouldAnnounce(secondsLeft)) {
                        announceCountdown(secondsLeft);
                    }
                }
            }
        }.runTaskTimer(this, 0L, 20L);
    }

    private boolean shouldAnnounce(int secondsLeft) {
        // Announces at 60, 30 and 15 seconds, then every second from 10 down to 1.
        return secondsLeft == 60 || secondsLeft == 30 || secondsLeft == 15 || (secondsLeft <= 10 && secondsLeft >= 1);
    }

    private void announceCountdown(int secondsLeft) {
        Component message = Component.text("正在重啟服務器 (" + secondsLeft + "秒)", NamedTextColor.GOLD);
        Bukkit.broadcast(message);
        getLogger().info("Announcing countdown: " + secondsLeft + " seconds left.");
    }

    private void stopServer() {
        getLogger().info("Stopping the server...");
        Bukkit.broadcast(Component.text("執行 stop 命令中...", NamedTextColor.RED));
        // The stop command is queued for a later tick instead of running inside the caller's code.
        Bukkit.getScheduler().runTask(this, () -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "stop"));
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // --- 測試指令 ---
        if (command.getName().equalsIgnoreCase("testrestart")) {
            if (isTesting) {
                sender.sendMessage(Component.text("測試已經在進行中！", NamedTextColor.RED));
                return true;
            }
            isTesting = true;
            sender.sendMessage(Component.text("開始測試 60 秒倒計時...", NamedTextColor.GREEN));

            new BukkitRunnable() {
                // Decremented once per run, so the test broadcasts 60 down to 1 and stops on the
                // sixty-first run.
                int secondsLeft = 60;

                @Override
                public void run() {
                    if (secondsLeft <= 0) {
                        stopServer();
                        this.cancel();
                        // Cleared only after stopServer has queued the stop, so the midnight
                        // checker stays paused for the whole test.
                        isTesting = false;
                        return;
                    }
                    if (shouldAnnounce(secondsLeft)) {
                        announceCountdown(secondsLeft);
                    }
                    secondsLeft--;
                }
            }.runTaskTimer(this, 0L, 20L);
            return true;
        }

        // --- 跳過指令 ---
        if (command.getName().equalsIgnoreCase("skiprestart")) {
            if (skipNextRestart) {
                sender.sendMessage(Component.text("下一次重啟已經設定為跳過狀態。", NamedTextColor.YELLOW));
                return true;
            }
            skipNextRestart = true;
            // 全球廣播通知
            Bukkit.broadcast(Component.text("[系統] " + sender.getName() + " 已觸發跳過下一次午夜重啟。", NamedTextColor.YELLOW));
            return true;
        }

        // Returning false for any other command name lets Bukkit show that command's usage
        // message.
        return false;
    }

    @Override
    public void onDisable() {
        getLogger().info("AutoStop plugin has been disabled!");
    }


}
