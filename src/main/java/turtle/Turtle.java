package turtle;

import drawing.Canvas;

import geometry.CartesianCoordinate;

import java.awt.Color;

/* Represents a simple turtle that can draw lines */
public class Turtle
{
  // Attributes
  protected Canvas canvas;
  /**
   * Counts lines drawn since the last undraw, so undraw removes that many of the most recent
   * lines.
   */
  protected int timesDrawn; // Number of lines the turtle has drawn onto the canvas
  private int x;
  private int y;
  private int height;
  private boolean penDown;

  /**
   * Degrees. turn() keeps it within (-360, 360), so it can be negative.
   */
  public int direction;

  private Color color;

  /** Creates a new turtle that is pointing right */
  public Turtle(Canvas surface)
  {
    this.canvas = surface;               // Set the canvas
    this.direction = 0;                  // Direction is to the right
    this.penDown = false;                 // Pen is up
    this.timesDrawn = 0;                 // Nothing drawn yet
    this.height = 10;                     // Turtle is of default size
    this.color = Color.BLACK;
  }

  /** Moves the turtle by a given number of pixels in the direction it is facing */
  public void move(int distance)
  {
    // Each delta is truncated toward zero. A 1-pixel move at 45 degrees gives 0.707, which
    // truncates to 0, so short diagonal moves can stall.
    int deltaX = (int) (distance * Math.cos(Math.toRadians(this.direction)));
    int deltaY = (int) (distance * Math.sin(Math.toRadians(this.direction)));

    CartesianCoordinate from = new CartesianCoordinate(x, y);
    x += deltaX;
    y += deltaY;
    CartesianCoordinate to = new CartesianCoordinate(x, y);

    if (this.penDown) {
      this.canvas.drawLineBetweenPoints(from, to, this.color);
      timesDrawn++;
    }
  }

  /** Moves the turtle to a new position on the canvas */
  public void moveTo(double x, double y)
  {
    // Coordinates are truncated to whole pixels. With the pen down the jump is drawn as a line and
    // counted.
    CartesianCoordinate from = new CartesianCoordinate(this.x, this.y);
    this.x = (int) x;
    this.y = (int) y;
    CartesianCoordinate to = new CartesianCoordinate(this.x, this.y);

    if (this.penDown) {
      this.canvas.drawLineBetweenPoints(from, to, this.color);
      timesDrawn++;
    }
  }

  /** Rotates the turtle by a given angle in degrees (positive turns clockwise) */
  public void turn(int angle)
  {
    // The remainder keeps the sign of the sum: 0 turned by -20 gives -20, not 340.
    this.direction = (this.direction + angle) % 360;
  }
  
  /** Causes subsequent movements of the turtle to not draw any lines */
  public void putPenUp()
  {
    this.penDown = false;
  }
  
  /** Causes subsequent movements of the turtle to draw lines */
  public void putPenDown()
  {
    this.penDown = true;
  }
  
  /** Returns the turtle's x-coordinate */
  public int getPositionX()
  {
    return this.x;
  }
  
  /** Returns the turtle's y-coordinate */
  public int getPositionY()
  {
    return this.y;
  }
  
  /** Returns the turtle's size */
  public int getSize()
  {
    return this.height;
  }

  /** Sets the size of the turtle */
  public void setSize(int size) {
    this.height = size;
  }

  /** Returns the turtle's color */
  public Color getColor()
  {
    return this.color;
  }

  /** Sets the color of the turtle */
  public void setColor(Color color) {
    this.color = color;
  }

  /** Draw the turtle at its current location and direction */
  public void draw()
  {
    /* Draw arrow shape */
    int arrowLength = (int) (this.height / Math.sin(Math.toRadians(70)));
    // For height 10: arrowLength is 10.64, truncated to 10, and baseLength is 7.28, truncated to
    // 7.
    int baseLength = (int) (2 * Math.sin(Math.toRadians(20)) * this.height / Math.sin(Math.toRadians(70)));
    
    // Steps to the arrow tip first, then draws the three sides from there.
    int startX = this.x;
    int startY = this.y;
    this.move(2*this.height/3);
    this.turn(50);
    this.putPenDown();
    
    // The turns total 50 + 330 = 380 degrees. The -20 below brings the heading back to where it
    // started.
    for(int i = 0; i < 3; i++)
    {
      this.turn(110);
      this.move(i == 1 ? baseLength : arrowLength);
    }
    
    this.putPenUp();
    // Leaves the pen up whatever its earlier state was. Each side is truncated on its own, so the
    // sides need not close; the turtle goes straight back to the start point instead.
    this.turn(-20);
    this.moveTo(startX, startY);
  }

  /** Remove the most recently drawn turtle image from the canvas */
  public void undraw()
  {
    // Assumes the turtle's lines are still the most recent on the canvas.
    for(int i=0; i<this.timesDrawn; i++)
    {
      this.canvas.removeMostRecentLine();
    }
    this.timesDrawn = 0;
  }
}
