/*
 * Loads a web page into a full-screen JavaFX window, asks where to save a video, and once the page
 * has loaded turns a snapshot of it into rainbow frames that are appended to that video. start
 * hands RainbowSystem to the FX thread, and RainbowSystem builds the browser scene and registers a
 * load-state listener. All rendering happens inside that listener. Each pixel is colored by its
 * direction from a pivot below the screen, and the rainbow order changes wherever the page
 * snapshot is opaque magenta. Each frame is then shown, snapshotted and encoded, and the encoder
 * is finished after the last frame.
 */
package Sonnet;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javafx.animation.PauseTransition;
import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.PixelReader;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.util.Duration;

import javax.imageio.ImageIO;

import org.jcodec.api.awt.SequenceEncoder;

public class Sonnet_2 extends Application {
	@Override
	public void start(Stage stage) throws IOException {
		// Build the scene on the FX thread after a short delay.
		Thread thread = new Thread(() -> {
			try {
				Thread.sleep(400);
			} catch (InterruptedException exc) {
				throw new Error("Unexpected interruption", exc);
			}
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					try {
						RainbowSystem(stage);
					} catch (IOException ie) {
						ie.printStackTrace();
						Platform.exit();
					}
				}
			});
		});
		// As a daemon, this helper never keeps the JVM alive on its own.
		thread.setDaemon(true);
		thread.start();
	}

	static void RainbowSystem(Stage primaryStage) throws IOException {
		primaryStage.setTitle("Sonnet");

		Screen screen = Screen.getPrimary();
		Rectangle2D bounds = screen.getVisualBounds();
		System.out.println(bounds);
		primaryStage.setFullScreen(true);
		primaryStage.setWidth(bounds.getWidth());
		primaryStage.setHeight(bounds.getHeight());

		java.awt.Dimension Dim = new Dimension((int) bounds.getWidth(), (int) bounds.getHeight());
		Dim.width = (int) bounds.getWidth();
		// Dim is 40 pixels taller than the visual bounds, and the image buffers and the initial
		// pane take this height.
		Dim.height = (int) bounds.getHeight() + 40;

		double fRateDivisor = 2;
		// With fRateDivisor 2, both arrays have three slots: slot 0 holds the browser scene and
		// slot 1 holds the rendered frames.
		StackPane[] stackPane = new StackPane[(int) (fRateDivisor + 1)];
		final int position = 0;
		stackPane[position] = new StackPane();
		stackPane[position].setPrefSize(bounds.getWidth(), bounds.getHeight() + 40);

		Scene[] scene = new Scene[(int) (fRateDivisor + 1)];

		final ProgressBar progressBar = new ProgressBar();

		final Button goButton = new Button("Go!");
		final Label stateLabel = new Label();
		final TextField addressBar = new TextField();
		WebView browser = new WebView();
		browser.setPrefSize(bounds.getWidth(), bounds.getHeight());
		final WebEngine webEngine = browser.getEngine();
		// The page comes from a fixed local file URL, and the load worker's listener below reacts
		// to this load and to any URL loaded through the Go button.
		webEngine.load("file:///C:/Test.html");

		WritableImage origionalTextPicture = new WritableImage(Dim.width, Dim.height);

		javax.swing.JFileChooser jFileChooser = new javax.swing.JFileChooser();
		String Path = "C:\\TestVideo.mp4", text = "Sky.Netarianism";
		File selectedFile = new File(Path);
		jFileChooser.setSelectedFile(selectedFile);
		// The save dialog blocks until it is closed; if it is cancelled, selectedFile keeps the
		// default path and the video is still written there.
		int returnValue = jFileChooser.showSaveDialog(null);

		if (returnValue == javax.swing.JFileChooser.APPROVE_OPTION) {
			selectedFile = jFileChooser.getSelectedFile();
			System.out.println(selectedFile.getName());
			System.out.println(selectedFile.getPath());
		}

		// The encoder is created before the page loads and only receives frames inside the
		// listener, which finishes it after the last one.
		SequenceEncoder enc = new SequenceEncoder(selectedFile);

		final Worker<Void> worker = webEngine.getLoadWorker();
		// The listener fires on every state change, and only SUCCEEDED starts the render.
		worker.stateProperty().addListener(new ChangeListener<Worker.State>() {
			public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldValue,
					Worker.State newValue) {
				stateLabel.setText("Loading state: " + newValue.toString());
				if (newValue == Worker.State.SUCCEEDED) {
					Screen screen = Screen.getPrimary();
					Rectangle2D bounds = screen.getVisualBounds();
					System.out.println(bounds);
					primaryStage.setFullScreen(true);
					java.awt.Dimension Dim = new Dimension((int) bounds.getWidth(), (int) bounds.getHeight());
					Dim.width = (int) bounds.getWidth();
					Dim.height = (int) bounds.getHeight() + 40;
					primaryStage.setTitle(webEngine.getLocation());
					stateLabel.setText("Finish!");

					WritableImage origionalTextPicture = new WritableImage(Dim.width, Dim.height);
					WritableImage bufferPicure = new WritableImage(Dim.width, Dim.height);
					SnapshotParameters sP = new SnapshotParameters();
					sP.setViewport(bounds);

					// Adding browser to a new pane removes it from the initial one, so this scene
					// shows the page without the address bar, button and progress controls.
					stackPane[position] = new StackPane();
					stackPane[position].getChildren().add(browser);
					scene[position] = stackPane[position].getScene();
					scene[position] = new Scene(stackPane[position]);

					Image origionalBrowserImage = browser.snapshot(sP, origionalTextPicture);

					origionalBrowserImage = scene[position].snapshot(origionalTextPicture);
					origionalBrowserImage = stackPane[position].getScene().snapshot(bufferPicure);

					primaryStage.setScene(scene[position]);
					primaryStage.setFullScreen(true);
					primaryStage.show();
					// Let the shown page paint before it is snapshotted.
					PauseTransition paint = new PauseTransition(Duration.millis(500));
					paint.setOnFinished(e -> Platform.exitNestedEventLoop(paint, null));
					paint.play();
					// enterNestedEventLoop returns only after the transition's handler exits the
					// loop with the same key, so JavaFX keeps processing pulses and events for the
					// 500 ms this listener waits.
					Platform.enterNestedEventLoop(paint);

					origionalBrowserImage = browser.snapshot(sP, bufferPicure);
					// Get pixel reader
					PixelReader origionalpr = origionalBrowserImage.getPixelReader();
					// The magenta test below reads this scene snapshot, which is taken after the
					// pause, not the browser snapshot on the line before.
					origionalpr = stackPane[position].getScene().snapshot(bufferPicure).getPixelReader();

					PixelWriter bufPw = bufferPicure.getPixelWriter();
					ImageView origionalImageView = new ImageView();
					origionalImageView.setImage(origionalBrowserImage);

					// Frames are drawn straight into origionalTextPicture, which still holds the
					// scene snapshot taken before the pause, so any pixel the render loop does not
					// reach keeps that content.
					WritableImage writableImage = origionalTextPicture;
					PixelReader pr = writableImage.getPixelReader();
					PixelWriter pw = writableImage.getPixelWriter();
					ImageView ImageView = new ImageView();
					ImageView.setImage(writableImage);

					// color aliases black, so every interpolation writes into black's array, and a
					// pixel outside the rainbow band keeps whatever color the previous pixel left
					// there.
					ColorSlider black = new ColorSlider(new double[] { 0, 0, 0 });
					ColorSlider color = black;
					ColorSlider white = new ColorSlider(new double[] { 255, 255, 255 });
					ColorSlider crystal = new ColorSlider(new double[] { 134, 206, 249 });
					ColorSlider pink = new ColorSlider(new double[] { 255, 64, 143 });
					ColorSlider blue = new ColorSlider(new double[] { 0, 0, 192 });
					ColorSlider red = new ColorSlider(new double[] { 193, 0, 0 });
					ColorSlider purple = new ColorSlider(new double[] { 122, 0, 178 });
					ColorSlider orange = new ColorSlider(new double[] { 255, 134, 0 });
					ColorSlider green = new ColorSlider(new double[] { 0, 133, 50 });
					ColorSlider yellow = new ColorSlider(new double[] { 246, 252, 15 });
					ColorSlider teal = new ColorSlider(new double[] { 3, 224, 149 });
					ColorSlider gold = new ColorSlider(new double[] { 152, 123, 46 });
					ColorSlider silver = new ColorSlider(new double[] { 193, 192, 192 });
					ColorSlider brass = new ColorSlider(new double[] { 205, 191, 44 });
					ColorSlider copper = new ColorSlider(new double[] { 126, 193, 33 });
					ColorSlider bronze = new ColorSlider(new double[] { 131, 103, 71 });

					// pixiePink is opaque magenta in ARGB, and webBlack is the alpha-only base
					// that the channels are added to.
					int pixiePink = 0xFFFF00FF, webBlack = 0xFF000000, numberOfColorsInTheRainbow = 7,
							x, y, xMinusxSlider, yMinusxSlider, cxMx, ySlider,
							yMinusySlider, cyMy, b, xSliderFactor = 1, xSliderBackAndFourth = 1, fixedOfabcd = 4,
							numOfabcd = fixedOfabcd, colorIntervalDivisor = 1, aCounter = 0, bCounter = 0, cCounter =
									0;
					java.awt.Dimension HalfedDim = new Dimension();
					// Integer division gives one less than half the size: a width of 1920 gives
					// 1921 / 2 - 1 = 959, and a height of 1080 gives 539.
					HalfedDim.width = Math.round((Dim.width + 1) / 2 - 1);
					HalfedDim.height = Math.round((Dim.height + 1) / 2 - 1);
					double xSlider = 0, sweep = 0, colorDisplacement, abc2 = 0, angle1, angle2, angle3,
							angle4, radius, fullAngle, radialDistance, colorInterval = Dim.width
									/ (numberOfColorsInTheRainbow - 1),
							numberOfClockHands = 16, abcd = 0, abc = 0, rCheck = 0, aAngle = 0, bAngle = 0, newx = 0,
							newy = 0, aIncrementAngle = 0, bIncrementAngle = 0, aAngleCheck = aAngle,
							aTan;
					boolean TrispectralRainbow = false;
					if (TrispectralRainbow) {
						colorInterval = colorInterval / 3.0;
					}
					colorDisplacement = 0;
					radialDistance = Math.pow(
							Math.pow(HalfedDim.width + 1, 2) + Math.pow(HalfedDim.height + 1, 2), 0.5);
					angle1 = 0;
					angle2 = 0;
					angle3 = 0;
					angle4 = angle2;
					aAngleCheck = angle4;
					radius = 0;

					// For 1920 by 1080, radialDistance is sqrt(960² + 540²), about 1101.5, so
					// fullAngle is about 3460.3 and colorInterval about 576.7; the six gradient
					// segments together span fullAngle.
					fullAngle = Math.PI * radialDistance;
					colorInterval = fullAngle / (numberOfColorsInTheRainbow - 1);
					// Each frame advances xSlider by a twentieth of fullAngle and the loop stops
					// at a tenth, so with fRateDivisor 2 it renders exactly two frames, at 0 and
					// at fullAngle / 20.
					double interval = fullAngle / 10 / fRateDivisor;

					while (xSlider < fullAngle/10) {
						// Sizes are re-read from the stage every frame, so the frame follows the
						// current full-screen size, within the snapshot images.
						Dim.width = (int) Math.min(primaryStage.getWidth(), writableImage.getWidth());
						Dim.height = (int) Math.min(primaryStage.getHeight() + 40, writableImage.getHeight());

						HalfedDim.width = Math.round((Dim.width + 1) / 2 - 1);
						HalfedDim.height = Math.round((Dim.height + 1) / 2 - 1);
						radialDistance = Math.pow(
								Math.pow(HalfedDim.width + 1, 2) + Math.pow(HalfedDim.height + 1, 2), 0.5);
						rCheck = HalfedDim.height / fixedOfabcd;
						numOfabcd = (int) Math.ceil(radialDistance / HalfedDim.height);
						double angle = 0;
						colorDisplacement = 0;
						// The loops stay within Dim, which is clamped to the image size above, so
						// the writes stay inside writableImage.
						for (x = 0; x < Dim.width; x++) {
							for (y = 0; y < Dim.height; y++) {
								// angle is measured from a pivot below the bottom edge at four
								// thirds of the frame height; for 1920 by 1080 the pivot sits at
								// column 958, row 1439.
								angle = Math.atan2(x - HalfedDim.width + 1,
										y - Dim.height * 4 / 3 + 1);
								aTan = angle * Math.tan(angle);
								// sweep depends only on the pixel's direction from the pivot, so
								// each color follows a ray through it, and adding xSlider moves
								// the bands between frames.
								sweep = aTan * radialDistance / (4.46783504) + xSlider;

								// Wrap the radius back into the range covered by the rainbow.
								radius = sweep * 10;
								// colorDisplacement is 0 here, so these loops add or subtract
								// fullAngle until radius lies between 0 and fullAngle; with
								// fullAngle 3460.3, a radius of -100 becomes 3360.3.
								while (radius < colorDisplacement) {
									radius = radius + fullAngle - colorDisplacement;
								}
								while (radius > fullAngle) {
									radius = radius - fullAngle - colorDisplacement;
								}

								// The band runs from 0 up to six colorIntervals, which is
								// fullAngle. The chain below picks segment k, where radius falls
								// within k to k+1 intervals, and blends that segment's two colors
								// by the remainder.
								if (radius >= colorDisplacement && radius < (numberOfColorsInTheRainbow
										- 1) * colorInterval + colorDisplacement) {
									// Pixie pink pixels of the page get the rainbow in a different order.
									if (origionalpr.getArgb(x, y) == pixiePink) {
										// Magenta pixels run purple, blue, teal, pink, yellow,
										// orange, red, which is the normal order reversed with
										// pink in place of green.
										if (radius < colorInterval + colorDisplacement) {
											color.ColorSliderFunction(colorInterval, radius - colorDisplacement,
													purple, blue);
										} else if (radius < 2.0 * colorInterval + colorDisplacement) {
											color.ColorSliderFunction(colorInterval,
													radius - (colorInterval) - colorDisplacement, blue, teal);
										} else if (radius < 3.0 * colorInterval + colorDisplacement) {
											color.ColorSliderFunction(colorInterval,
													radius - ((2) * colorInterval) - colorDisplacement, teal, pink);
										} else if (radius < 4.0 * colorInterval + colorDisplacement) {
											color.ColorSliderFunction(colorInterval,
													radius - ((3) * colorInterval) - colorDisplacement, pink, yellow);
										} else if (radius < 5.0 * colorInterval + colorDisplacement) {
											color.ColorSliderFunction(colorInterval,
													radius - ((4) * colorInterval) - colorDisplacement, yellow, orange);
										} else {
											color.ColorSliderFunction(colorInterval,
													radius - ((5) * colorInterval) - colorDisplacement, orange, red);
										}
									} else {
										// Example with colorInterval 576.7: radius 900 is 323.3
										// into the second segment, so orange (255,134,0) to yellow
										// (246,252,15) at 0.56 gives about (249.95, 200.2, 8.4),
										// written as (249, 200, 8).
										if (radius < colorInterval + colorDisplacement) {
											color.ColorSliderFunction(colorInterval, radius - colorDisplacement, red,
													orange);
										} else if (radius < 2.0 * colorInterval + colorDisplacement) {
											color.ColorSliderFunction(colorInterval,
													radius - (colorInterval) - colorDisplacement, orange, yellow);
										} else if (radius < 3.0 * colorInterval + colorDisplacement) {
											color.ColorSliderFunction(colorInterval,
													radius - ((2) * colorInterval) - colorDisplacement, yellow, green);
										} else if (radius < 4.0 * colorInterval + colorDisplacement) {
											color.ColorSliderFunction(colorInterval,
													radius - ((3) * colorInterval) - colorDisplacement, green, teal);
										} else if (radius < 5.0 * colorInterval + colorDisplacement) {
											color.ColorSliderFunction(colorInterval,
													radius - ((4) * colorInterval) - colorDisplacement, teal, blue);
										} else {
											color.ColorSliderFunction(colorInterval,
													radius - ((5) * colorInterval) - colorDisplacement, blue, purple);
										}
									}
								}
								// This packs an opaque ARGB value, where webBlack sets alpha to
								// 255. Channels are truncated. Example: (255,134,0) becomes
								// 0xFFFF8600.
								pw.setArgb(x, y, (webBlack + (int) color.RGB[0] * 256 * 256 + (int) color.RGB[1] * 256 + (int) color.RGB[2]));
							}
						}
						// The same image object is reused, so the view shows the pixels just
						// written.
						ImageView.setImage(writableImage);
						// Every frame goes into slot 1, because xSlider stays below fullAngle /
						// 10; fRateDivisor * xSlider / fullAngle is therefore under 0.2 and
						// truncates to 0.
						stackPane[(int) (fRateDivisor * xSlider / fullAngle) + 1] = new StackPane();
						System.out.println((int) (fRateDivisor * xSlider / fullAngle) + 1);
						stackPane[(int) (fRateDivisor * xSlider / fullAngle) + 1].getChildren().add(ImageView);
						scene[(int) (fRateDivisor * xSlider / fullAngle) + 1] = new Scene(
								stackPane[(int) (fRateDivisor * xSlider / fullAngle) + 1]);
						primaryStage.setScene(scene[(int) (fRateDivisor * xSlider / fullAngle) + 1]);
						System.out.println(Dim);
						primaryStage.setFullScreen(true);
						primaryStage.show();

						// A still PNG is written only when xSlider exactly equals radialDistance *
						// pi / 16, with colorDisplacement at 0. A write failure is rethrown
						// unchecked and ends the listener.
						if (xSlider == (int) Math.round(colorDisplacement)
								+ radialDistance * 2 * Math.PI / numberOfClockHands / 2) {
							File outputFile = new File("C:/TestImage.png");
							BufferedImage bImage = SwingFXUtils
									.fromFXImage((scene[(int) (fRateDivisor * xSlider / fullAngle) + 1].snapshot(null)),
											null);
							try {
								ImageIO.write(bImage, "png", outputFile);
							} catch (IOException e) {
								throw new RuntimeException(e);
							}
						}

						try {
							// The scene snapshot is converted to a BufferedImage and appended as
							// the next video frame; an encoding failure is only printed and the
							// loop carries on.
							enc.encodeImage(SwingFXUtils.fromFXImage(
									scene[(int) (fRateDivisor * xSlider / fullAngle) + 1].snapshot(null), null));
						} catch (IOException ie) {
							ie.printStackTrace();
						}

						xSlider = xSlider + interval;
						System.out.println(Dim);
					}
					try {
						// finish completes the video file after all frames are in, and a failure
						// here is only printed.
						enc.finish();
					} catch (IOException ie) {
						ie.printStackTrace();
					}
				}
			}
		});
		// The initial scene layers the address bar, Go button, progress bar and state label over
		// the browser.
		stackPane[position].getChildren().addAll(browser, new VBox(addressBar, goButton, progressBar, stateLabel));
		scene[position] = new Scene(stackPane[position]);
		primaryStage.setScene(scene[position]);
		primaryStage.setFullScreen(true);

		primaryStage.show();
		// The bar follows the load worker's progress for every load, including those started by
		// Go.
		progressBar.progressProperty().bind(worker.progressProperty());
		goButton.setOnAction(new EventHandler<ActionEvent>() {

			public void handle(ActionEvent event) {
				String url = addressBar.getText();
				// Typed URLs go straight to the engine, so a successful load here also triggers
				// the render listener.
				webEngine.load(url);
			}
		});
	}

	public static void main(String[] args) throws IOException {
		// launch starts the JavaFX runtime, which calls start on its application thread.
		launch(args);
	}
}
