/*
 * Animates snowflakes falling over a background image in an applet. init reads tuning parameters,
 * waits for both images, sizes an offscreen buffer and scatters flakes randomly. A worker thread
 * redraws the background, draws and moves each flake, then copies the buffer to the screen; stop
 * ends the loop by clearing the thread field that run checks. update is empty, so only that thread
 * paints.
 */
import java.applet.Applet;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.net.MalformedURLException;
import java.net.URL;

public class Snow extends Applet implements Runnable {

	Image backgroundImage;
	Image snowflakeImage;
	Image bufferImage;
	Graphics bufferGraphics;
	Thread thread;
	int flakeWidth;
	int flakeHeight;
	int frameColumns=10;
	int flakeCount,gust,wind,gravity;
	Rectangle[] flakes;

	/**
	 * Returns the default when the parameter is absent or empty; a non-numeric value makes
	 * parseInt throw NumberFormatException.
	 */
	int  getIntParameter(String name,int defaultValue){
		if(getParameter(name)==null || getParameter(name).equals("")){
			return defaultValue;
		}else{
			return Integer.parseInt(getParameter(name));
		}
	}

	public void init(){

		flakeCount=getIntParameter("flakes",60);
		gust=getIntParameter("gust",10);
		wind=getIntParameter("wind",3);
		gravity=getIntParameter("gravity",2);

		backgroundImage=getImage(getDocumentBase(),getParameter("background"));
		snowflakeImage=getImage(getDocumentBase(),getParameter("snowflakes"));
		MediaTracker	loader=new MediaTracker(this);
		loader.addImage(backgroundImage,0);
		loader.addImage(snowflakeImage,0);
		try{
			loader.waitForAll();
		}catch(InterruptedException e){
		}
	
		bufferImage=createImage(size().width,size().height);
		bufferGraphics=bufferImage.getGraphics();
		// The snowflake image is a strip of frameColumns frames side by side, so a 200-pixel strip
		// gives 20-pixel flakes.
		flakeWidth=snowflakeImage.getWidth(this)/frameColumns;
		flakeHeight=snowflakeImage.getHeight(this);

		flakes=new Rectangle[flakeCount];
		for(int i=0;i<flakeCount;i++){
			flakes[i]=new Rectangle((int)(Math.random()*size().width),(int)(Math.random()*size().height),(int)(Math.random()*frameColumns),0); 
		}
	}

	// The rectangle's width holds the frame index into the snowflake strip
	private void drawFlake(Rectangle rectangle){
		Graphics graphics=bufferGraphics.create(rectangle.x,rectangle.y,flakeWidth,flakeHeight);
		Thread.yield();
		// Shifting left by frame times flake width puts that frame at the clipped origin, e.g.
		// frame 3 of 20-pixel flakes draws at -60.
		graphics.drawImage(snowflakeImage,-rectangle.width*flakeWidth,0,this);
		graphics.dispose();
	}

	public void paint(Graphics graphics){
		update(graphics);
	}

	public void update(Graphics graphics){
	}

	public void start(){
		if(thread==null){
			thread=new Thread(this);
			thread.start();
		}
	}

	public void stop(){
		if(thread!=null){
			thread.stop();
			thread=null;
		}
	}

	public void run(){

		int frameNumber=0;

		while(thread!=null){
			bufferGraphics.drawImage(backgroundImage,0,0,this);
			frameNumber++;
			// Strength swings between wind and 3*wind; gust 10 advances the sine 0.1 radian per
			// frame.
			double xWind=(2+Math.sin(frameNumber*gust/100.0))*wind;

			for(int i=0;i<flakeCount;i++){

				drawFlake(flakes[i]);


				flakes[i].x+=Math.cos((-frameNumber+2*i+flakes[i].y)/50.0)*xWind/2;
				// Fall speed is 5+gravity minus i%5, giving five bands; gravity 2 gives 3 to 7
				// pixels.
				flakes[i].y+=5+gravity-i%5;

				if(flakes[i].x>size().width)flakes[i].x=-flakeWidth;
				if(flakes[i].x+flakeWidth<0)flakes[i].x=size().width;
				if(flakes[i].y>size().height)flakes[i].y=-flakeHeight;
				if(flakes[i].y+flakeHeight<0)flakes[i].y=size().height;
				// Frame index stays within 0 to 5, toggling every 4 frames on top of i%5.
				flakes[i].width=(frameNumber+i)/4%2+i%5;

			}
		
			try{
				Thread.sleep(10);
			}catch(InterruptedException e){}

			Graphics screenGraphics=getGraphics();
			screenGraphics.drawImage(bufferImage,0,0,this);
			screenGraphics.dispose();

			Thread.yield();
		}

	}

	public boolean mouseDown(Event event,int x,int y){
		URL url=null;
		try{
			url=new URL("http://www.flakesite.example/");
		}catch(MalformedURLException e){}
		if(url!=null)getAppletContext().showDocument(url);
		return true;
	}
	
}
