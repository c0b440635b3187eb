/*
 * Keeps a shared snapshot of the system's now-playing media current by running a PowerShell script
 * from a background thread and parsing the one line it prints. start creates a single-thread
 * daemon scheduler that runs poll at once and then every 3 seconds. Each poll launches a fresh
 * powershell.exe, reads its output under a 10 second limit, and replaces the snapshot held in
 * currentMedia. Callers on any thread read the latest snapshot through getCurrentMedia without
 * waiting for a poll. stop shuts the scheduler down, and a later start builds a new one.
 */
package com.taldatro;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Polls Windows SMTC for now-playing info every 3 seconds via a
 * PowerShell process. Requires Windows with WinRT for thumbnails.
 */
public class MediaPoller {

    /**
     * Sole instance; the private constructor prevents others, so every caller shares one scheduler
     * and one snapshot.
     */
    public static final MediaPoller INSTANCE = new MediaPoller();

    /**
     * Immutable snapshot that poll builds whole and then publishes, so a reader never sees fields
     * from two different polls.
     */
    public record MediaInfo(
            String status,      // SMTC playback status, or "None"
            String title,
            String artist,
            String thumbBase64  // PNG base64, empty if unavailable
    ) {
        /**
         * Shared sentinel that poll stores for no session, unparseable output or any failure; its
         * empty title makes hasMedia false.
         */
        public static final MediaInfo NONE = new MediaInfo("None", "", "", "");

        /**
         * Case-insensitive match on the status text, so any other status, such as "Paused", counts
         * as not playing.
         */
        public boolean isPlaying() { return "Playing".equalsIgnoreCase(status); }
        /**
         * poll only stores a non-sentinel record when the decoded title is non-empty, so this is
         * false only for NONE-like data.
         */
        public boolean hasMedia()  { return !title.isEmpty(); }

        /** Formatted line: "♪ Title — Artist" */
        public String toDisplayString() {
            // Example: status "Paused", title "Song", artist "" gives "⏸ Song"; with artist "Band"
            // it gives "⏸ Song — Band".
            String icon = isPlaying() ? "♪" : "⏸";
            if (artist.isEmpty()) return icon + " " + title;
            return icon + " " + title + " — " + artist;
        }
    }

    /**
     * Written by the poller thread and read by any caller; the atomic swap publishes each new
     * record whole.
     */
    private final AtomicReference<MediaInfo> currentMedia =
            new AtomicReference<>(MediaInfo.NONE);

    private ScheduledExecutorService scheduler;

    private MediaPoller() {}

    public void start() {
        // Makes start a no-op while a scheduler is running; after stop, isShutdown is true, so a
        // new scheduler is created.
        if (scheduler != null && !scheduler.isShutdown()) return;
        scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "taldatro-media-poller");
            // Daemon thread, so a running poller does not keep the JVM alive at exit.
            t.setDaemon(true);
            return t;
        });
        // One thread and a fixed rate mean polls never overlap; a poll longer than 3 seconds just
        // delays the next one.
        scheduler.scheduleAtFixedRate(this::poll, 0, 3, TimeUnit.SECONDS);
        TaldaTro.LOGGER.info("[TaldaTro] Media poller started (interval: 3s).");
    }

    public void stop() {
        // shutdownNow interrupts a running poll as well as cancelling future ones; calling stop
        // before start does nothing.
        if (scheduler != null) scheduler.shutdownNow();
    }

    public MediaInfo getCurrentMedia() {
        return currentMedia.get();
    }

    /**
     * The script writes one line, "status|title|artist|pngBase64" with title and artist as Base64
     * of their UTF-8 text, so a '|' in them cannot shift the fields, or 'None|||' when there is no
     * session or anything fails. It prefers the first Playing session, otherwise the first
     * session.
     */
    private void poll() {
        // The script tries the session's own thumbnail stream first, then an online search by
        // artist and title when both are non-empty, and re-encodes whatever bytes it got to PNG;
        // any failure there leaves the thumbnail field empty.
        try {
            // PowerShell script using AsTask to await WinRT IAsyncOperation<T>
            String ps =
                "$ProgressPreference = 'SilentlyContinue'\n" +
                "try {\n" +
                "    Add-Type -AssemblyName System.Runtime.WindowsRuntime\n" +
                "    Add-Type -AssemblyName System.Drawing\n" +
                "\n" +
                "    $asTaskGeneric = ([System.WindowsRuntimeSystemExtensions].GetMethods() |\n" +
                "        Where-Object {\n" +
                "            $_.Name -eq 'AsTask' -and\n" +
                "            $_.GetParameters().Count -eq 1 -and\n" +
                "            $_.GetParameters()[0].ParameterType.Name -eq 'IAsyncOperation`1'\n" +
                "        })[0]\n" +
                "\n" +
                "    function Await($WinRtTask, $ResultType) {\n" +
                "        $asTask = $asTaskGeneric.MakeGenericMethod($ResultType)\n" +
                "        $netTask = $asTask.Invoke($null, @($WinRtTask))\n" +
                "        $netTask.Wait()\n" +
                "        return $netTask.Result\n" +
                "    }\n" +
                "\n" +
                "    [void][Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager,Windows.Media.Control,ContentType=WindowsRuntime]\n" +
                "    $mgr = Await ([Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager]::RequestAsync()) ([Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager])\n" +
                "\n" +
                "    if ($null -eq $mgr) { Write-Output 'None|||'; exit }\n" +
                "\n" +
                "    $sessions = $mgr.GetSessions()\n" +
                "    if ($null -eq $sessions -or $sessions.Count -eq 0) { Write-Output 'None|||'; exit }\n" +
                "\n" +
                "    $sess = $null\n" +
                "    foreach ($s in $sessions) {\n" +
                "        if ($s.GetPlaybackInfo().PlaybackStatus.ToString() -eq 'Playing') {\n" +
                "            $sess = $s; break\n" +
                "        }\n" +
                "    }\n" +
                "    if ($null -eq $sess) { $sess = $sessions[0] }\n" +
                "\n" +
                "    $pt    = $sess.GetPlaybackInfo().PlaybackStatus.ToString()\n" +
                "    $props = Await ($sess.TryGetMediaPropertiesAsync()) ([Windows.Media.Control.GlobalSystemMediaTransportControlsSessionMediaProperties])\n" +
                "    $title  = if ($props.Title)  { $props.Title  } else { '' }\n" +
                "    $artist = if ($props.Artist) { $props.Artist } else { '' }\n" +
                "\n" +
                "    $artBytes = $null\n" +
                "\n" +
                "    # --- Attempt 1: SMTC Thumbnail ---\n" +
                "    if ($null -ne $props.Thumbnail) {\n" +
                "        try {\n" +
                "            $raStream = Await ($props.Thumbnail.OpenReadAsync()) ([Windows.Storage.Streams.IRandomAccessStreamWithContentType])\n" +
                "            $size = 0\n" +
                "            try { $size = $raStream.Size } catch { }\n" +
                "            if ($size -eq 0 -or $null -eq $size) {\n" +
                "                try { $size = $raStream.get_Size() } catch { }\n" +
                "            }\n" +
                "            $readSize = if ($size -gt 0) { $size } else { 1048576 }\n" +
                "\n" +
                "            $buffer = New-Object Windows.Storage.Streams.Buffer($readSize)\n" +
                "            $resultBuffer = Await ($raStream.ReadAsync($buffer, $readSize, [Windows.Storage.Streams.InputStreamOptions]::None)) ([Windows.Storage.Streams.IBuffer])\n" +
                "\n" +
                "            if ($resultBuffer.Length -gt 0) {\n" +
                "                $reader = [Windows.Storage.Streams.DataReader]::FromBuffer($resultBuffer)\n" +
                "                $artBytes = New-Object byte[] $resultBuffer.Length\n" +
                "                $reader.ReadBytes($artBytes)\n" +
                "            }\n" +
                "        } catch { }\n" +
                "    }\n" +
                "\n" +
                "    # --- Attempt 2: iTunes fallback ---\n" +
                "    # NOTE: must replace \"100x100bb\" (with the bb suffix) to get larger art\n" +
                "    if ($null -eq $artBytes -and $title -ne \"\" -and $artist -ne \"\") {\n" +
                "        try {\n" +
                "            $term = [uri]::EscapeDataString(\"$artist $title\")\n" +
                "            $res = Invoke-RestMethod \"https://itunes.apple.com/search?term=$term&entity=song&limit=1\" -ErrorAction SilentlyContinue\n" +
                "            if ($res.resultCount -gt 0) {\n" +
                "                $artUrl = $res.results[0].artworkUrl100 -replace \"100x100bb\", \"600x600bb\"\n" +
                "                $artBytes = (Invoke-WebRequest -Uri $artUrl -UseBasicParsing).Content\n" +
                "            }\n" +
                "        } catch { }\n" +
                "    }\n" +
                "\n" +
                "    $thumbBase64 = \"\"\n" +
                "    if ($null -ne $artBytes) {\n" +
                "        try {\n" +
                "            $ms = New-Object System.IO.MemoryStream(@(,$artBytes))\n" +
                "            $img = [System.Drawing.Image]::FromStream($ms)\n" +
                "            $msPng = New-Object System.IO.MemoryStream\n" +
                "            $img.Save($msPng, [System.Drawing.Imaging.ImageFormat]::Png)\n" +
                "            $thumbBase64 = [Convert]::ToBase64String($msPng.ToArray())\n" +
                "            $img.Dispose(); $ms.Dispose(); $msPng.Dispose()\n" +
                "        } catch { }\n" +
                "    }\n" +
                "\n" +
                "    $title  = [Convert]::ToBase64String([System.Text.Encoding]::UTF8.GetBytes($title))\n" +
                "    $artist = [Convert]::ToBase64String([System.Text.Encoding]::UTF8.GetBytes($artist))\n" +
                "    Write-Output \"$pt|$title|$artist|$thumbBase64\"\n" +
                "} catch {\n" +
                "    Write-Output 'None|||'\n" +
                "}\n";

            // -EncodedCommand takes Base64 of UTF-16LE text, which carries the multi-line script
            // without shell quoting.
            String encoded = Base64.getEncoder().encodeToString(
                    ps.getBytes(StandardCharsets.UTF_16LE));

            // -NoProfile and -NonInteractive keep user profile output and prompts from mixing into
            // the line being parsed.
            ProcessBuilder pb = new ProcessBuilder(
                    "powershell.exe", "-NoProfile", "-NonInteractive",
                    "-ExecutionPolicy", "Bypass",
                    "-EncodedCommand", encoded);
            Process proc = pb.start();
            // Kills a script still running after 10 s, which ends the blocking reads below.
            proc.onExit().orTimeout(10, TimeUnit.SECONDS).exceptionally(e -> { proc.destroyForcibly(); return proc; });

            // Only capture the line that contains our delimiter '|'
            String resultLine = null;
            // Keeps the last '|'-containing line, so other output lines without a '|' are ignored.
            try (BufferedReader br = new BufferedReader(
                    new InputStreamReader(proc.getInputStream()))) {
                String l;
                while ((l = br.readLine()) != null) {
                    l = l.trim();
                    if (l.contains("|")) resultLine = l;
                }
            }
            // Drains the error stream so the process is not left holding unread output before
            // waitFor.
            try (BufferedReader br = new BufferedReader(
                    new InputStreamReader(proc.getErrorStream()))) {
                while (br.readLine() != null) {}
            }
            // Bounded wait; the result line is already captured, so this only gives the process
            // time to exit.
            proc.waitFor(10, TimeUnit.SECONDS);

            // The script's 'None|||' replies all start with "None", so every no-session and
            // script-failure case lands here.
            if (resultLine == null || resultLine.isBlank() || resultLine.startsWith("None")) {
                currentMedia.set(MediaInfo.NONE);
                return;
            }

            // The -1 limit keeps trailing empty fields: "Playing|<t>|<a>|" with no thumbnail
            // splits into 4 parts, whereas the default split would drop the last one and give 3,
            // sending the record to NONE.
            String[] parts = resultLine.split("\\|", -1);
            if (parts.length < 4) {
                currentMedia.set(MediaInfo.NONE);
                return;
            }

            String status = parts[0].trim();
            // A malformed Base64 field throws IllegalArgumentException, which the outer catch logs
            // and turns into NONE.
            String title  = new String(Base64.getDecoder().decode(parts[1].trim()), StandardCharsets.UTF_8).trim();
            String artist = new String(Base64.getDecoder().decode(parts[2].trim()), StandardCharsets.UTF_8).trim();
            // Left as Base64 PNG text; readers decode it themselves, and it is empty when no
            // artwork was found.
            String thumb  = parts[3].trim();

            // A blank decoded title is treated as no media, which keeps hasMedia consistent with
            // the stored record.
            if (status.equals("None") || title.isEmpty()) {
                currentMedia.set(MediaInfo.NONE);
            } else {
                currentMedia.set(new MediaInfo(status, title, artist, thumb));
            }

        } catch (Exception e) {
            // Any failure, including a failed process start or an interrupt from stop, clears the
            // snapshot rather than leaving stale media.
            TaldaTro.LOGGER.error("[TaldaTro] Media poll failed: ", e);
            currentMedia.set(MediaInfo.NONE);
        }
    }
}
