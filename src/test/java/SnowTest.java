/*
 * Runs the Snow applet inside a real AWT Frame, with one dynamic proxy acting as both its
 * AppletStub and AppletContext, so parameters, images, the document base and showDocument calls
 * all come from this test's fields. initSnow sets the two image parameters, wires the proxy, shows
 * a 300 by 200 frame and calls init; each test then checks Snow's fields. The proxy handler reads
 * parameters and appends to shown, so tests must fill parameters before calling initSnow. Every
 * image is a synthetic strip of ten solid frames.
 */
import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/** Plays the host: a visible Frame holds Snow, one proxy is its stub and context. */
public class SnowTest {

	Map<String,String> parameters=new HashMap<>();
	List<Object> shown=new ArrayList<>();

	// Frame i of the strip is filled with the colour (i, 100, 200).
	static BufferedImage strip(int frameWidth,int height){
		// Ten frames sit side by side, so strip(2,3) is 20 pixels wide and 3 high.
		BufferedImage image=new BufferedImage(10*frameWidth,height,BufferedImage.TYPE_INT_ARGB);
		Graphics graphics=image.getGraphics();
		for(int i=0;i<10;i++){
			graphics.setColor(new Color(i,100,200));
			graphics.fillRect(i*frameWidth,0,frameWidth,height);
		}
		return image;
	}

	/**
	 * Frames 30 wide make a 300 by 200 background, the same size as the applet.
	 */
	BufferedImage background=strip(30,200);

	Snow initSnow(BufferedImage snowflakes) throws Exception{
		parameters.put("background","background.png");
		parameters.put("snowflakes","snowflakes.png");
		Object host=Proxy.newProxyInstance(getClass().getClassLoader(),new Class<?>[]{AppletStub.class,AppletContext.class},(proxy,method,args)->{
			switch(method.getName()){
				case "getParameter":return parameters.get(args[0]);
				case "getDocumentBase":return new URL("http://localhost/");
				// Returning the proxy itself makes it the context too, so showDocument calls are
				// recorded in shown.
				case "getAppletContext":return proxy;
				// Any image path not ending in background.png gets the snowflake strip passed to
				// initSnow.
				case "getImage":return ((URL)args[0]).getPath().endsWith("background.png")?background:snowflakes;
				case "showDocument":shown.add(args[0]);return null;
				case "isActive":return true;
				default:return null;
			}
		});
		Snow snow=new Snow();
		snow.setStub((AppletStub)host);
		Frame frame=new Frame();
		frame.add(snow);
		frame.setSize(300,200);
		frame.setVisible(true);
		snow.setSize(300,200);
		snow.init();
		return snow;
	}

	@Test
	public void sceneFallsOverBackground() throws Exception{
		parameters.put("flakes","25");
		Snow snow=initSnow(strip(2,3));
		assertEquals(25,snow.flakes.length);
		assertEquals(2,snow.flakeWidth);
		assertEquals(3,snow.flakeHeight);
		List<Point> before=new ArrayList<>();
		for(Rectangle flake:snow.flakes){
			assertTrue(flake.x>=0 && flake.x<300 && flake.y>=0 && flake.y<200);
			before.add(flake.getLocation());
		}
		snow.start();
		// The thread is captured before stop because the test then expects stop to clear the
		// field.
		Thread thread=snow.thread;
		Thread.sleep(300);
		snow.stop();
		thread.join(2000);
		assertFalse(thread.isAlive());
		assertNull(snow.thread);
		for(int i=0;i<25;i++)assertNotEquals(before.get(i),snow.flakes[i].getLocation());
		BufferedImage buffer=(BufferedImage)snow.bufferImage;
		int backgroundPixels=0;
		for(int x=0;x<300;x++)for(int y=0;y<200;y++)if(buffer.getRGB(x,y)==background.getRGB(x,y))backgroundPixels++;
		// At least 54001 of the 60000 pixels must still match the background, since the flakes
		// cover little of it.
		assertTrue(backgroundPixels>300*200*9/10);
	}

	@Test
	public void flakesParameterDefaultsTo60WhenMissingOrEmpty() throws Exception{
		assertEquals(60,initSnow(strip(2,2)).flakeCount);
		parameters.put("flakes","");
		assertEquals(60,initSnow(strip(2,2)).flakeCount);
		parameters.put("flakes","7");
		assertEquals(7,initSnow(strip(2,2)).flakes.length);
	}

	@Test
	public void drawFlakePaintsItsFrameOfTheStrip() throws Exception{
		Snow snow=initSnow(strip(20,10));
		Method drawFlake=Snow.class.getDeclaredMethod("drawFlake",Rectangle.class);
		drawFlake.setAccessible(true);
		drawFlake.invoke(snow,new Rectangle(50,40,3,0));
		BufferedImage buffer=(BufferedImage)snow.bufferImage;
		Color frame3=new Color(3,100,200);
		assertEquals(frame3.getRGB(),buffer.getRGB(50,40));
		// A 20 by 10 frame drawn at (50,40) ends at (69,49); the next pixels to the right and
		// below must differ.
		assertEquals(frame3.getRGB(),buffer.getRGB(69,49));
		assertNotEquals(frame3.getRGB(),buffer.getRGB(70,49));
		assertNotEquals(frame3.getRGB(),buffer.getRGB(69,50));
	}

	@Test
	public void clickAsksHostToShowFlakeSite() throws Exception{
		Snow snow=initSnow(strip(2,2));
		assertTrue(snow.mouseDown(null,10,10));
		// A click at (10,10) should send this fixed address to the host.
		assertEquals(new URL("http://www.flakesite.example/"),shown.get(0));
	}
}
