/*
 * Drives Sonnet_2 end to end on real JavaFX and Swing toolkits. Each test starts the program on
 * the FX thread, answers its save dialog, then polls until the expected outcome appears. onFx,
 * waitFor and saveTo carry the cross-thread steps, and the last test shuts the FX toolkit down.
 */
package Sonnet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.PixelReader;
import javafx.stage.Stage;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.jcodec.common.FileChannelWrapper;
import org.jcodec.common.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Runs the program under a display: save dialog, start page, Go!, rainbow frames and the video. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class Sonnet_2Test {

	/**
	 * Platform.runLater fails until the toolkit is started, and startup may run only once per JVM,
	 * so it runs once for the whole class.
	 */
	@BeforeAll
	static void startFx() {
		Platform.startup(() -> {
		});
	}

	@Test
	void loadedPageBecomesRainbowVideoWithPixiePinkInTheOtherOrder(@TempDir Path dir) throws Exception {
		Path page = dir.resolve("page.html");
		Files.writeString(page, "<html><body style='margin:0;background:#fff'><div style='position:absolute;"
				+ "left:100px;top:100px;width:200px;height:100px;background:#ff00ff'></div></body></html>");
		File video = dir.resolve("out.mp4").toFile();
		String url = page.toUri().toString();

		// Stages must be built on the FX thread, so the program starts there and the stage is
		// handed back to the test thread.
		Stage stage = onFx(() -> {
			Stage s = new Stage();
			new Sonnet_2().start(s);
			return s;
		});
		saveTo(video);

		// waitFor treats null as not yet, so the URL is entered only after the first label reports
		// a failed load.
		waitFor(() -> onFx(() -> stage.getScene() != null
				&& "Loading state: FAILED".equals(((Label) stage.getScene().lookup(".label")).getText()) ? true : null));
		onFx(() -> {
			// As under a desktop panel, the stage is taller than the screen's visual bounds.
			stage.setHeight(stage.getHeight() + 40);
			((TextField) stage.getScene().lookup(".text-field")).setText(url);
			((Button) stage.getScene().lookup(".button")).fire();
			return null;
		});
		waitFor(() -> {
			// Polls until the file holds a movie box and a video track of exactly two frames, and
			// any read or parse error counts as not ready.
			try (FileChannelWrapper in = NIOUtils.readableFileChannel(video)) {
				// finish() writes the movie box; an unfinished file has none to parse.
				if (!new String(Files.readAllBytes(video.toPath()), StandardCharsets.ISO_8859_1).contains("moov"))
					return null;
				return new MP4Demuxer(in).getVideoTrack().getFrameCount() == 2 ? true : null;
			} catch (Exception notYet) {
				return null;
			}
		});

		assertEquals(url, onFx(stage::getTitle));
		PixelReader frame = onFx(() -> stage.getScene().snapshot(null)).getPixelReader();
		// Samples 3 px left of and 2 px inside the block's left edge at x = 100, then sums the
		// blue, green and red differences, so white against #ff00ff would give 0 + 255 + 0 = 255.
		int outside = frame.getArgb(97, 150), inside = frame.getArgb(102, 150), jump = 0;
		for (int shift = 0; shift <= 16; shift += 8)
			jump += Math.abs((outside >> shift & 0xFF) - (inside >> shift & 0xFF));
		assertTrue(jump > 150, "no colour jump at the pink block's edge: " + Integer.toHexString(outside) + " "
				+ Integer.toHexString(inside));
	}

	@Test
	@Order(Integer.MAX_VALUE) // ends the toolkit, so it runs last
	void videoPathThatCannotBeOpenedEndsTheProgram(@TempDir Path dir) throws Exception {
		// Returns the FX application thread so the test can wait for it to end.
		Thread fx = onFx(() -> {
			new Sonnet_2().start(new Stage());
			return Thread.currentThread();
		});
		// The parent folder does not exist, so the chosen path cannot be opened for writing.
		saveTo(dir.resolve("missing").resolve("out.mp4").toFile());
		fx.join(30000);
		assertFalse(fx.isAlive(), "the program still runs, with no window");
	}

	private static void saveTo(File video) throws Exception {
		// Waits for any showing window that holds a file chooser, then sets and approves the file
		// on the Swing event thread.
		JFileChooser chooser = waitFor(() -> {
			for (Window w : Window.getWindows()) {
				JFileChooser c = w.isShowing() ? find(w) : null;
				if (c != null)
					return c;
			}
			return null;
		});
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(video);
			chooser.approveSelection();
		});
	}

	private static JFileChooser find(Container c) {
		for (Component child : c.getComponents()) {
			JFileChooser found = child instanceof JFileChooser ? (JFileChooser) child
					: child instanceof Container ? find((Container) child) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	private static <T> T onFx(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		Platform.runLater(task);
		// Blocks for up to 60 s, and a failure inside the call comes back as an
		// ExecutionException.
		return task.get(60, TimeUnit.SECONDS);
	}

	private static <T> T waitFor(Callable<T> poll) throws Exception {
		// Up to 300 polls 200 ms apart, about 60 s in all; the first non-null value ends the wait,
		// and an exception from poll is not caught.
		for (int i = 0; i < 300; i++) {
			T value = poll.call();
			if (value != null)
				return value;
			Thread.sleep(200);
		}
		throw new AssertionError("timed out");
	}
}
