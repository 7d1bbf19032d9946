/*
 * Runs one timed round of the cat-and-mouse arithmetic game. onCreate reads the user id, the
 * enabled operations, the negative-number flag and the round length from the intent, then calls
 * startRound. startRound resets the cat, mouse and score, shows the first problem and starts a
 * one-second Timer. Each problem comes from DatabaseHelper.nextProblem; its two numbers are drawn
 * as digit images and five answer buttons share one AnswerClickListener. checkAnswer times the
 * answer from startTime, records it and moves the cat one step. stopGame and finishRound close the
 * round.
 */
package calveVia.CatAndMath;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.format.Time;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Random;
import java.util.Timer;

import calveVia.database.DatabaseHelper;
import calveVia.database.Score;
import calveVia.database.User;

/**
 * The static helpers take the activity as a parameter and reach its package-private fields
 * directly; the listeners and runnables they are given call back into them.
 */
public class ActivityGame extends Activity {
	ImageView catImage;
	ImageView mouseImage;
	ImageView fightImage;
	TextView problemText;

	ImageView numberUpLeftImage;
	ImageView numberUpRightImage;
	
	ImageView numberBottomLeftImage;
	ImageView numberBottomRightImage;
	
	ImageView operationImage;

	User user;
	
	boolean additionEnabled;
	boolean subtractionEnabled;
	boolean multiplicationEnabled;
	boolean divisionEnabled;

	Score score;

	Time startTime;
	Time chronometerTime;
	Timer timer;
	Problem problem;
	
	/**
	 * How far the cat has moved, in hundredths of the cat image's own width, because the
	 * animations use RELATIVE_TO_SELF; it is divided by 100 when animated.
	 */
	float catOffset;
	/**
	 * How much catOffset grows per correct answer; startRound sets it.
	 */
	float stepSize;
	/**
	 * Passed to randomNearby as its range, so wrong choices lie 1 to 8 away from the answer.
	 */
	private int answerSpread = 8;
	private boolean showNegativeNumbers = false;
	
	int problemCount = 0;
	
	/**
	 * The value here is replaced in onCreate by the intent extra; getInt returns 0 if that extra
	 * is missing.
	 */
	int totalTimeSeconds = 30;
	/**
	 * Holds only the time spent on correct answers; checkAnswer adds to it.
	 */
	long elapsedMillis = 0;
	
	/**
	 * Split into as many steps as answers are expected, so the cat reaches the catch point near
	 * the end of a round.
	 */
	private final float trackLength = 440;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			setContentView(R.layout.activity_game);

			Bundle extras = getIntent().getExtras();
			int userId = extras.getInt("userId");

			additionEnabled = extras.getBoolean("addition");
			subtractionEnabled = extras.getBoolean("subtraction");
			multiplicationEnabled = extras.getBoolean("multiplication");
			divisionEnabled = extras.getBoolean("division");
			
			showNegativeNumbers = extras.getBoolean("showNegativeNumbers");
			totalTimeSeconds = extras.getInt("totalTimeSeconds");

			user = User.loadUser(this, userId);
	
			this.catImage = (ImageView) this.findViewById(R.id.ImageViewCat);
			this.mouseImage = (ImageView) this.findViewById(R.id.ImageViewMouse);
			this.fightImage = (ImageView) this.findViewById(R.id.ImageViewFight);

			this.problemText = (TextView) this.findViewById(R.id.TextViewProblems);
			
			this.numberUpLeftImage = (ImageView) this.findViewById(R.id.ImageViewNumberUpLeft);
			this.numberUpRightImage = (ImageView) this
					.findViewById(R.id.ImageViewNumberUpRight);
			
			this.numberBottomLeftImage = (ImageView) this.findViewById(R.id.ImageViewNumberBottomLeft);
			this.numberBottomRightImage = (ImageView) this
					.findViewById(R.id.ImageViewNumberBottomRight);

			this.operationImage = (ImageView) this.findViewById(R.id.ImageViewOperation);
			
			startRound(userId);
		} catch (Throwable e) {
			CommonUtils.checkThread();
		}
	}
	
	@Override
	protected void onDestroy() {
		// A round left before its time is up stops its clock with the screen.
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}

	final void startRound(int userId){
		try {
			// Uses the user's last speed, plus one, scaled to the round length; for example 19
			// answers per minute over 30 seconds gives 20 * 30 / 60 = 10 answers and a step of 440
			// / 10 = 44. At 5 or fewer expected answers the step stays at 44.
			int estimatedAnswers = (int) ((this.user.lastAnswersPerMinute + 1) * this.totalTimeSeconds / 60);
			
			if(estimatedAnswers > 5)
				stepSize = (int) (this.trackLength / estimatedAnswers);
			else
				stepSize = 44;
			
			// A fight animation left from the previous round repeats forever, so it has to be
			// cleared before it is hidden.
			this.fightImage.clearAnimation();
			this.fightImage.setVisibility(ImageView.GONE);
			
			this.catImage.setVisibility(ImageView.VISIBLE);
			this.mouseImage.setVisibility(ImageView.VISIBLE);
			
			animateMouse();
			
			catOffset = 0;		
			
			score = new Score(userId);
			
			this.problemCount = 0;
			this.elapsedMillis = 0;
			
			nextProblem();
			
			chronometerTime = new Time();
			chronometerTime.setToNow();
	
			// The task runs once right away and then every 1000 ms on the Timer's own thread;
			// onDestroy and stopGame cancel it.
			timer = new Timer();
			timer.schedule(new GameTimerTask(this), 0, 1000);
		} catch (Throwable e) {
			CommonUtils.checkThread();
		}
	}

	final void animateMouse()
	{
		// The mouse slides 4.4 of its own widths in 2 seconds, speeding up; setFillAfter keeps it
		// at the far end once the animation is over.
		AnimationSet as = new AnimationSet(true);
		as.setInterpolator(new AccelerateInterpolator());
		 
		TranslateAnimation anim1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 4.4f,
				Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0);
		 anim1.setStartOffset(0);
		 anim1.setDuration(2000);
		 
		 as.addAnimation(anim1);
		 as.setFillAfter(true);
		 
		 this.mouseImage.startAnimation(as);
	}

	/**
	 * The view text is posted through runOnUiThread so that callers off the UI thread, such as a
	 * Timer task, can use this method. For a 30 second round with 12,500 ms elapsed, remaining is
	 * 17,500, minutes is 0 and seconds is 17, which shows "00:17".
	 */
	static void updateChronometer(ActivityGame game, long elapsed) {
		try {
			long remaining = game.totalTimeSeconds * 1000 - elapsed;
			long minutes = remaining / 60000;
			long seconds = (remaining - 60000 * minutes) / 1000;

			TextView chronometer = (TextView) game.findViewById(R.id.TextViewChronometer);
			String text = String.format("%02d:%02d", minutes, seconds);

			game.runOnUiThread(new SetTextRunnable(game, chronometer, text));
		} catch (Throwable e) {
			CommonUtils.checkThread();
		}
	}
	
	/**
	 * Numbers problems from 1 in the on-screen counter and replaces the current problem. The
	 * digits, the operation image and the five button labels are all rebuilt from it.
	 */
	final void nextProblem() {
		try {
			this.problemCount++;
			this.problemText.setText(String.format("%d", this.problemCount));
	
			problem = DatabaseHelper.nextProblem(this, this.user,
					additionEnabled, subtractionEnabled, multiplicationEnabled,
					divisionEnabled);
			
			if (problem.operation == Operation.Addition) {
				this.operationImage.setImageResource(R.drawable.plus);
			} else if (problem.operation == Operation.Subtraction) {
				this.operationImage.setImageResource(R.drawable.minus);
			} else if (problem.operation == Operation.Multiplication) {
				this.operationImage.setImageResource(R.drawable.multiply);
			} else if (problem.operation == Operation.Division) {
				this.operationImage.setImageResource(R.drawable.divide);
			}
	
			// The top number goes to the upper pair of digit images and the bottom number to the
			// lower pair.
			ActivityGame.showNumber(this.numberUpLeftImage,
					this.numberUpRightImage, problem.leftValue);
			ActivityGame.showNumber(this.numberBottomLeftImage,
					this.numberBottomRightImage, problem.rightValue);

			float answer = ActivityGame.computeAnswer(problem.leftValue, problem.rightValue, problem.operation);
			
			try
			{
				// Build choices
				Button choiceOne = (Button) this
						.findViewById(R.id.ImageButtonAnswer01);
				Button choiceTwo = (Button) this
						.findViewById(R.id.ImageButtonAnswer02);
				Button choiceThree = (Button) this
						.findViewById(R.id.ImageButtonAnswer03);
				Button choiceFour = (Button) this
						.findViewById(R.id.ImageButtonAnswer04);
				Button choiceFive = (Button) this
						.findViewById(R.id.ImageButtonAnswer05);
	
	
				// Choices are cast to int for the labels; AnswerClickListener gets the float
				// answer for comparison.
				float[] choices = ActivityGame.generateChoices(answer, this.answerSpread, this.showNegativeNumbers);
	
				choiceOne.setText(String.valueOf((int)choices[0]));
				choiceTwo.setText(String.valueOf((int)choices[1]));
				choiceThree.setText(String.valueOf((int)choices[2]));
				choiceFour.setText(String.valueOf((int)choices[3]));
				choiceFive.setText(String.valueOf((int)choices[4]));
	
				AnswerClickListener answerClickListener = new AnswerClickListener(this,
						choiceOne, choiceTwo, choiceThree, choiceFour,
						choiceFive, answer);
	
				choiceOne.setOnClickListener(answerClickListener);
				choiceTwo.setOnClickListener(answerClickListener);
				choiceThree.setOnClickListener(answerClickListener);
				choiceFour.setOnClickListener(answerClickListener);
				choiceFive.setOnClickListener(answerClickListener);
			} catch(Throwable e) {
				CommonUtils.checkThread();
			}
			
			// set the start time last
			this.startTime = new Time();
			this.startTime.setToNow();
		} catch (Throwable e) {
			CommonUtils.checkThread();
		}
	}

	/**
	 * Cancelling the timer stops further ticks; the next step runs on the UI thread.
	 */
	static void stopGame(ActivityGame game) {
		try {
			game.timer.cancel();
			game.runOnUiThread(new StartGameRunnable(game));
		} catch (Throwable e) {
			CommonUtils.checkThread();
		}
	}
	
	final void showResults(int userId) {
		runOnUiThread(new QuestionDialogRunnable(this, userId));
	}

	// Updates the stored problem probabilities for every enabled operation, then shows the results
	static void finishRound(ActivityGame game, ProgressDialog dialog, int userId) {
		try {
			if (game.additionEnabled) {
				DatabaseHelper.updateProbability(game, userId, Operation.Addition);
			}
			if (game.subtractionEnabled) {
				DatabaseHelper.updateProbability(game, userId, Operation.Subtraction);
			}
			if (game.multiplicationEnabled) {
				DatabaseHelper.updateProbability(game, userId, Operation.Multiplication);
			}
			if (game.divisionEnabled) {
				DatabaseHelper.updateProbability(game, userId, Operation.Division);
			}
		} catch (Throwable e) {
			CommonUtils.checkThread();
		} finally {
			// Runs in finally, so the dialog closes and the results appear even if a probability
			// update throws.
			dialog.dismiss();
			game.showResults(userId);
		}
	}

	/**
	 * Gives 0 for an operation that matches none of the four branches, or if the arithmetic
	 * throws.
	 */
	private static float computeAnswer(int leftValue, int rightValue, Operation operation)
	{
		try {
			float answer = 0;
			
			if (operation == Operation.Addition) {
				answer = leftValue + rightValue;
			} else if (operation == Operation.Subtraction) {
				answer = leftValue - rightValue;
			} else if (operation == Operation.Multiplication){
				answer = leftValue * rightValue;
			} else if (operation == Operation.Division){
				// Both operands are ints, so this is integer division: 7 / 2 gives 3.
				answer = leftValue / rightValue;
			}
			
			return answer;
		} catch(Throwable e){
			CommonUtils.checkThread();
			return 0;
		}
	}

	/**
	 * The timing runs from startTime, which nextProblem sets. An answer slower than the user's
	 * maxSecondsToAnswer is neither stored nor scored, yet GameUpdateRunnable is still posted to
	 * the UI thread whatever the outcome.
	 */
	static void checkAnswer(ActivityGame game, float answer, int choice) {
		try {
			Time now = new Time();
			now.setToNow();

			long answerMillis = now.toMillis(true) - game.startTime.toMillis(true);

			// Only answers given within the user's time limit are recorded
			if (answerMillis < game.user.maxSecondsToAnswer * 1000) {
				// The int choice is compared with the float answer, so 12 matches 12.0.
				DatabaseHelper.recordAnswer(game, game.user.userId.intValue(), game.problem.operation,
						game.problem.firstValue, game.problem.secondValue, choice == answer, answerMillis);

				if (choice == answer) {
					game.elapsedMillis += answerMillis;
					game.score.goodAnswers++;

					// The cat had already caught the mouse: start the chase again
					if (game.catOffset >= 340) {
						// The reset runs before the step so that the next move starts from the
						// left again, not from past the catch point.
						game.fightImage.clearAnimation();
						game.fightImage.setVisibility(ImageView.GONE);
						game.catImage.setVisibility(ImageView.VISIBLE);
						game.mouseImage.setVisibility(ImageView.VISIBLE);
						game.catOffset = 0;
						game.animateMouse();
					}

					AnimationSet as = new AnimationSet(true);
					as.setInterpolator(new AccelerateInterpolator());

					// The cat moves from catOffset to catOffset plus the step; with catOffset 88
					// and step 44 it goes from 0.88 to 1.32 of its width in one second.
					TranslateAnimation move = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, game.catOffset / 100,
							Animation.RELATIVE_TO_SELF, (game.catOffset + game.stepSize) / 100,
							Animation.ABSOLUTE, 0,
							Animation.ABSOLUTE, 0);
					move.setStartOffset(0);
					move.setDuration(1000);

					as.addAnimation(move);
					as.setFillAfter(true);

					// catOffset is updated after the animation's start and end values are read, so
					// the next move begins where this one stops. With a step of 44 the eighth
					// correct answer reaches 352, past 340.
					game.catOffset += game.stepSize;
					game.catImage.startAnimation(as);

					// The cat caught the mouse
					if (game.catOffset >= 340) {
						try {
							game.catImage.setVisibility(ImageView.GONE);
							game.catImage.clearAnimation();
							game.mouseImage.setVisibility(ImageView.GONE);
							game.mouseImage.clearAnimation();
							game.fightImage.setVisibility(ImageView.VISIBLE);

							// Rocks between -5 and 5 degrees around the pixel point (50, 50). An
							// infinite repeat count keeps it going until clearAnimation is called.
							RotateAnimation shake = new RotateAnimation(-5, 5, 50, 50);
							shake.setInterpolator(new LinearInterpolator());
							shake.setRepeatCount(Animation.INFINITE);
							shake.setDuration(700);

							game.fightImage.startAnimation(shake);

							MediaPlayer angry = MediaPlayer.create(game, R.raw.angrycat);
							angry.setOnCompletionListener(new ReleasePlayerListener());
							angry.start();
						} catch (Throwable e) {
							CommonUtils.checkThread();
						}
					}
				} else {
					game.score.wrongAnswers++;
				}

				// Counts by operation only for answers that were recorded, so late answers are
				// left out here as well.
				if (game.problem.operation == Operation.Addition) {
					game.score.additions++;
				} else if (game.problem.operation == Operation.Subtraction) {
					game.score.subtractions++;
				} else if (game.problem.operation == Operation.Multiplication) {
					game.score.multiplications++;
				} else if (game.problem.operation == Operation.Division) {
					game.score.divisions++;
				}
			}

			game.runOnUiThread(new GameUpdateRunnable(game));
		} catch (Throwable e) {
			CommonUtils.checkThread();
		}
	}
	
	/**
	 * Puts the true answer in a random slot out of five and fills each other slot with a nearby
	 * value. A value already in the array is drawn again, so the labels do not repeat a number.
	 */
	private static float[] generateChoices(float answer,int answerSpread, boolean showNegativeNumbers)
	{
		float[] choices = new float[5];
		
		try {
			Random rand = new Random();
	
			///Make it random where the good answer is located
			int positionAnswer = rand.nextInt(5);
			choices[positionAnswer] = answer;
	
			//for each position
			for (int i = 0; i < 5; i++) {
				//If it is not the position already occupied by the good answer
				if (i != positionAnswer) {
					boolean unique = true;
					float choice = 0;
	
					// Ensure that your not adding the same answer twice
					do {
						choice = ActivityGame.randomNearby(answer, answerSpread, rand, showNegativeNumbers);
	
						unique = true;
						for (int j = 0; j < 5; j++) {
							if (choices[j] == choice) {
								unique = false;
								break;
							}
						}
					} while (unique == false);
	
					//put the numer in the position
					choices[i] = choice;
				}
			}	
		} catch(Throwable e){
			CommonUtils.checkThread();
		}
		
		return choices;
	}

	/**
	 * Gives a value 1 to range away from original, above or below it at random.
	 */
	private static float randomNearby(float original, int range, Random random, boolean showNegativeNumbers) {
		float value = 0;
		
		try {
			// nextInt(range) returns 0 to range - 1, so offset runs from range down to 1 and is
			// never 0. With range 8 it is between 1 and 8.
			int offset = range - random.nextInt(range);
	
			if (random.nextBoolean()) {
				value = original + offset;
			} else {
				// Unless negatives are allowed, a result below zero is moved above the original
				// instead; original 3 with offset 5 gives 8, not -2.
				if(showNegativeNumbers || original - offset >= 0){
					value = original - offset;	
				} else{
					value = original + offset;	
				}
			}
		} catch(Throwable e){
			CommonUtils.checkThread();
		}
		
		return value;
	}
	
	/**
	 * Splits a number into a tens image and a ones image; 47 shows four and seven. For 5 the tens
	 * digit is 0 and its image is hidden, so only five shows.
	 */
	private static void showNumber(ImageView tensImage, ImageView onesImage,
			int number) {
		int tens = Math.abs(number / 10);
		showDigit(tensImage, tens, true);
		int ones = number - (tens * 10);
		showDigit(onesImage, ones, false);
	}

	private static void showDigit(ImageView image, int value,
			boolean hideZeroDigits) {
		// Made visible first because an earlier problem may have hidden this image for a zero tens
		// digit.
		image.setVisibility(ImageView.VISIBLE);

		switch (value) {
		case 0:
			if (hideZeroDigits) {
				image.setVisibility(ImageView.INVISIBLE);
			} else {
				image.setImageResource(R.drawable.zero);
			}
			break;
		case 1:
			image.setImageResource(R.drawable.one);
			break;
		case 2:
			image.setImageResource(R.drawable.two);
			break;
		case 3:
			image.setImageResource(R.drawable.three);
			break;
		case 4:
			image.setImageResource(R.drawable.four);
			break;
		case 5:
			image.setImageResource(R.drawable.five);
			break;
		case 6:
			image.setImageResource(R.drawable.six);
			break;
		case 7:
			image.setImageResource(R.drawable.seven);
			break;
		case 8:
			image.setImageResource(R.drawable.eight);
			break;
		case 9:
			image.setImageResource(R.drawable.nine);
			break;
		}
	}

	// Plays a different meow for each answer button
	static void playMeow(ActivityGame game, Button choiceOne, Button choiceTwo, Button choiceThree,
			Button choiceFour, Button choiceFive, Button clicked) {
		try {
			MediaPlayer player = null;

			// Buttons are compared by reference; a button matching none of the five plays nothing,
			// because player stays null.
			if (clicked == choiceOne) {
				player = MediaPlayer.create(game, R.raw.meow01);
			} else if (clicked == choiceTwo) {
				player = MediaPlayer.create(game, R.raw.meow02);
			} else if (clicked == choiceThree) {
				player = MediaPlayer.create(game, R.raw.meow03);
			} else if (clicked == choiceFour) {
				player = MediaPlayer.create(game, R.raw.meow04);
			} else if (clicked == choiceFive) {
				player = MediaPlayer.create(game, R.raw.meow05);
			}

			if (player != null) {
				player.setOnCompletionListener(new ReleasePlayerListener());
				player.start();
			}
		} catch (Throwable e) {
			CommonUtils.checkThread();
		}
	}
}
