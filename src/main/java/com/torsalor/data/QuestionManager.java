package com.torsalor.data;

import android.content.Context;
import android.util.Log;

import com.torsalor.mashhalloween.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Singleton for managing the loading and access of question data.
 */
public class QuestionManager
{
	// Shared list of boys' names
	public static ArrayList<Answer> AllBoys;
	// Shared list of girls' names
	public static ArrayList<Answer> AllGirls;
	
	// Questions
	public static ArrayList<Question> AllQuestions;
	public static ArrayList<Question> SelectedQuestions;
	
	private static HashMap<String, Question> mQuestionMap;
	
	// Keys of the questions selected when no saved selection exists
	private static final String[] DEFAULT_QUESTIONS = {"gcostume","MARRY", "bcostume", "candy", "dates"};
	
	private static final String SELECTED_QUESTIONS_FILE = "Selected Questions.txt";
	private static final String USER_ANSWER_FILE = "User Answers.txt";
	
	// While loading user answers: true if the current block belongs to the
	// boys list, false if it belongs to the girls list
	public static boolean usingBoyList = true;

	/**
	 * Can't instantiate me!
	 */
	private QuestionManager()
	{
		// Do nothing
	}

	/**
	 * Loads all data into memory.
	 * @param context Needs context to resolve file info.
	 * 
	 */
	public static void loadData(Context context)
	{
		// Boys must load before questions, because an answers entry not followed by "{" takes
		// AllBoys. Questions must load before the selection, because selection keys are looked up
		// in mQuestionMap.
		Log.i ("Mash", "Initializing Question Data...");
		
		// Load the boys and girls lists and question list
		loadBoys(context);
		loadGirls(context);		
		loadQuestions(context);
		// User answers look their keys up in mQuestionMap, so they load after the questions.
		loadUserAnswers(context);
		loadSelectedQuestions(context);


		Log.i ("Mash", "Read " + AllQuestions.size()
				+ (" total questions, ")
				+ (SelectedQuestions.size()) + (" selected questions, ")
				+ AllBoys.size() + (" boys names, and ") + AllGirls.size()
				+ " girls names.");
	}
	
	/**
	 * Returns the Question with the provided key,
	 * or null if not present. Case-insensitive.
	 * 
	 * @param key
	 * @return
	 */
	public static Question getQuestionByKey(String key)
	{
		// Map keys are stored upper-cased, so upper-casing here makes lookup case-insensitive. A
		// null key throws, and so does any call before loadData has built the map.
		return mQuestionMap.get(key.toUpperCase());
	}
	
	/**
	 * Reset the selected questions to base state.
	 */
	public static void resetSelectedQuestions()
	{
		// This only resets the selected questions; unselected ones keep their state.
		for (int i = 0; i < SelectedQuestions.size(); i++)
		{
			SelectedQuestions.get(i).reset();
		}
	}
	
	/**
	 * Selects the first available default question
	 * from the static array of default questions, as defined
	 * by their getKey() values. Also saves this default
	 * selection to storage for persistence.
	 * 
	 * @param context
	 */
	public static void selectFirstDefaultQuestion(Context context)
	{
		// Only the first default key found is selected, and earlier selections are not cleared.
		// loadSelectedQuestions instead selects every default it finds.
		Question temp;
		
		// Initialize using a default question
		for (int i = 0; i < DEFAULT_QUESTIONS.length; i++)
		{
			temp = QuestionManager.mQuestionMap.get(DEFAULT_QUESTIONS[i].toUpperCase());
			if (temp != null)
			{
				temp.setSelected(true);
				break;
			}
			else
			{
				Log.e ("Mash", "Question key '" + DEFAULT_QUESTIONS[i] + "' did not return a question. Cannot select.");
			}
		}	
		
		// Refresh before persisting, since persistence writes SelectedQuestions and not the
		// isSelected flags.
		refreshSelectedQuestions();
		
		persistSelectedQuestions(context);
	}
	
	/**
	 * Iterate over all questions (except the first)
	 * and get those selected into the variable for them.
	 */
	public static void refreshSelectedQuestions()
	{
		SelectedQuestions.clear();
		
		Question temp = null;
		// Starts at 1 because loadQuestions places the "mash" question at index 0, so it never
		// joins the selection.
		for (int i = 1; i < AllQuestions.size(); i++)
		{
			temp = AllQuestions.get(i);
			if (temp.isSelected())
				SelectedQuestions.add(temp);
		}
	}
	
	/**
	 * Writes out the currently
	 * selected questions so they
	 * persist after application close.
	 * Be sure to call refreshSelectedQuestions
	 * before calling this.
	 * 
	 * @param context
	 */
	public static void persistSelectedQuestions(Context context)
	{
		PrintWriter writer = null;
		
		try 
		{
			writer = 
				new PrintWriter (context.openFileOutput(SELECTED_QUESTIONS_FILE, Context.MODE_PRIVATE));
			
			for (int i = 0; i < SelectedQuestions.size(); i++)
			{
				writer.println (SelectedQuestions.get(i).getKey());
			}
			
			// The blank line and END both stop loadSelectedQuestions; the blank line is the one it
			// sees first.
			writer.println ("\nEND");
			writer.flush();
		}
		catch (Exception e)
		{
			Log.e ("Mash", "Error writing selected questions:", e);
		}
		finally
		{
			if (writer != null)
			{
				try
				{
					writer.close();
				}
				catch (Exception ex)
				{
				}
			}
		}
	}
	
	/**
	 * Persists any user-defined answers.
	 * 
	 * @param context
	 */
	public static void persistUserAnswers(Context context)
	{
		PrintWriter writer = null;
		
		try 
		{
			writer = 
				new PrintWriter (context.openFileOutput(USER_ANSWER_FILE, Context.MODE_PRIVATE));
			
			// Write out boys and girls first
			Question.writeUserAnswerBlock(writer, "boys", AllBoys);
			Question.writeUserAnswerBlock(writer, "girls", AllGirls);
			
			for (int i = 0; i < AllQuestions.size(); i++)
			{
				AllQuestions.get(i).writeUserAnswers(writer);
			}
			
			writer.flush();
		}
		catch (Exception e)
		{
			Log.e ("Mash", "Error writing user answers:", e);
		}
		finally
		{
			if (writer != null)
			{
				try
				{
					writer.close();
				}
				catch (Exception ex)
				{
				}
			}
		}
	}
	
	/**
	 * Loads the user-specified answers and prepends
	 * them to the matching question's answers or to
	 * the boys or girls list.
	 * @param context
	 */
	private static void loadUserAnswers(Context context)
	{
		BufferedReader reader = null;
		String currLine = "";
		
		String[] params;
		ArrayList<Answer> answers = new ArrayList<Answer>();
		Answer tempAnswer = null;
		
		Question currQuestion = null;
		
		try 
		{
			reader = new BufferedReader (
					new InputStreamReader (context.openFileInput(USER_ANSWER_FILE))); 
			
			currLine = reader.readLine();
			// The format is a "key = {" header, one answer per line, then "}". A blank line
			// commits the collected answers to the front of their target, so a block with no blank
			// line after it before end of file is never committed.
			while (currLine != null)
			{
				// An empty line ends the current block
				if ("".equals(currLine) || currLine.length() == 0)
				{
					// Save what we were reading first
					if (currQuestion != null)
						currQuestion.addAnswers(0, answers);
					else if (usingBoyList)
						AllBoys.addAll(0, answers);
					else
						// using girl list
						AllGirls.addAll(0, answers);
					
					// Reset
					answers = new ArrayList<Answer>();
					
					// Keep going until we get something
					currLine = reader.readLine();		
					while (currLine != null && 
							("".equals(currLine) || 
									currLine.length() == 0))
					{
						currLine = reader.readLine();
					}						
				}
				else // Block header
				{	
					// Split on =
					params = currLine.split("=");
					// A header with no '=' leaves no params[1] and throws. The catch below then
					// ends parsing, keeping the blocks committed so far.
					params[0] = params[0].trim(); // key name
					params[1] = params[1].trim(); // {
					
					if ("boys".equalsIgnoreCase(params[0]))
					{
						usingBoyList = true;
						currQuestion = null;
					}
					else if ("girls".equalsIgnoreCase(params[0]))
					{
						usingBoyList = false;
						currQuestion = null;
					}
					else
					{
						currQuestion = mQuestionMap.get(params[0].toUpperCase());
						if (currQuestion == null)
						{
							Log.e ("Mash", "Skipping unknown key for user answers: " + params[0]);
							// Skip the whole block, up to the blank line that ends it
							while (currLine != null && currLine.length() > 0)
								currLine = reader.readLine();
							continue;
						}
					}
					
					// Now the next few lines should be pure answers until we get to a } 
					currLine = reader.readLine();					
					while (currLine != null  &&
							currLine.length() > 0 &&
							!"}".equalsIgnoreCase(currLine))
					{
						// The true flag marks these as user answers, in contrast to the resource
						// answers built in loadRawResourceAsAnswerList.
						tempAnswer = new Answer(currLine, true);
						answers.add(tempAnswer);
						currLine = reader.readLine();
					}
					
					// Move past the closing }
					currLine = reader.readLine();
					continue;
				}
			}			
		}
		catch (FileNotFoundException fnf)
		{
			Log.i ("Mash", "No User Answer file found. Continuing without user answers.");
		}
		catch (Exception e)
		{
			Log.e ("Mash", "Error parsing user answer file, last line read = '" + currLine + "':", e);
		}
		finally
		{
			try
			{
				if (reader!=null)
					reader.close();
			}
			catch (Exception ex)
			{
			}			
		}
		
		// Reset the 'use boy' variable for further use
		usingBoyList = true;
	}

	/**
	 * Load in BOYS from resources.
	 * 
	 * @param context
	 */
	private static void loadBoys(Context context)
	{
		AllBoys = loadRawResourceAsAnswerList(context, R.raw.boys);
	}
	
	/**
	 * Load in the GIRL flat strings
	 * from resource.

	 * @param context
	 */
	private static void loadGirls(Context context)
	{
		AllGirls = loadRawResourceAsAnswerList(context, R.raw.girls);
	}
	
	/**
	 * Uses the provided context, loads up a resource
	 * from raw, then parses each line from it as an answer.
	 * 
	 * @param context
	 * @param resourceId
	 * @return
	 */
	private static ArrayList<Answer> loadRawResourceAsAnswerList(Context context, int resourceId)
	{
		BufferedReader reader = null;
		String temp = "";
		
		ArrayList<Answer> answers = new ArrayList<Answer>();
		
		try 
		{
			reader = new BufferedReader (new InputStreamReader (
					context.getResources().openRawResource(resourceId)));
			
		    temp = reader.readLine();
		    while (temp != null)
		    {
		    	// Every line becomes an answer, blank lines included. On a read error the lines
		    	// read so far are returned; the result is never null.
		    	answers.add (new Answer(temp));
		        temp = reader.readLine();
		    }
		}
		catch (Exception e)
		{
			Log.e ("Mash", "Error parsing resource file as array list: ", e);
		}
		finally
		{
			try
			{
				if (reader!=null)
					reader.close();
			}
			catch (Exception ex)
			{
			}
		}
		
		return answers;
	}
	
	/**
	 * Loads the questions selected last
	 * time the game was played.
	 */
	private static void loadSelectedQuestions(Context context)
	{
		// A fresh list, so a parse error other than a missing file leaves the selection empty.
		SelectedQuestions = new ArrayList<Question>();
		
		BufferedReader reader = null;
		String currLine = "";
		
		Question temp;
		
		try
		{
			reader = new BufferedReader (
					new InputStreamReader (context.openFileInput(SELECTED_QUESTIONS_FILE))); 
			
			currLine = reader.readLine();
			while (currLine != null)
			{
				// Stop at an empty line or the END marker
				if ("".equals(currLine) || currLine.length() == 0 ||
						"END".equalsIgnoreCase(currLine))
				{
					break;
				}
				else
				{
					temp = mQuestionMap.get(currLine.toUpperCase());
					if (temp != null)
						temp.setSelected(true);
					else
						Log.e ("Mash", "Question key '" + currLine + "' did not return a question. Cannot select.");					
					
					currLine = reader.readLine();					
				}
			}
			
			refreshSelectedQuestions();
			
		}
		catch (FileNotFoundException fnf)
		{
			// With no saved file, every default key that resolves is selected, not just the first.
			Log.i ("Mash", "No Selected Questions file found. Continuing with default answers.");
			
			// Initialize using the default questions
			for (int i = 0; i < DEFAULT_QUESTIONS.length; i++)
			{
				temp = QuestionManager.mQuestionMap.get(DEFAULT_QUESTIONS[i].toUpperCase());
				if (temp != null)
					temp.setSelected(true);
				else
					Log.e ("Mash", "Question key '" + DEFAULT_QUESTIONS[i] + "' did not return a question. Cannot select.");
			}	
			
			refreshSelectedQuestions();
		}
		catch (Exception e)
		{
			Log.e ("Mash", "Error parsing selected question file, last line read = '" + currLine + "':", e);
		}
		finally
		{
			try
			{
				if (reader!=null)
					reader.close();
			}
			catch (Exception ex)
			{
			}
		}
	}
	
	/**
	 * Load the list of questions from resources.
	 * 
	 * @param context
	 */
	private static void loadQuestions(Context context)
	{
		mQuestionMap = new HashMap<String, Question>();
		AllQuestions = new ArrayList<Question>();
		
		BufferedReader reader = null;
		Question currQuestion;
		String[] params;
		String currLine = "";
		
		ArrayList<Answer> answerList;
		Answer tempAnswer = null;
		
		try 
		{
			reader = new BufferedReader (
					new InputStreamReader (context.getResources().openRawResource(R.raw.questions))); 
			
			currLine = reader.readLine();
			
			// Loop each question
			currQuestion = new Question();
			// A line reading "end" stops parsing. A question is stored only when a blank line
			// follows it, so one not closed by a blank line before "end" or end of file is
			// dropped.
			while (currLine != null && !"end".equalsIgnoreCase(currLine))
			{
				// An empty line ends the current question
				if ("".equals(currLine) || currLine.length() == 0)
				{
					// Save the question
					if (!"mash".equalsIgnoreCase(currQuestion.getKey()))
						AllQuestions.add(currQuestion);					
					else
						// Mash is always the first question
						AllQuestions.add(0, currQuestion);
					
					// Save it in the map if it has a key, needs one to be accessed
					if (currQuestion.getKey() != null)
						mQuestionMap.put(currQuestion.getKey().toUpperCase(), currQuestion);
					else
					{
						Log.i ("Mash", "No Key entered for question \"" + currQuestion.getQuestionString() + "\". Cannot be looked up later!");
					}
					
					// Get the next question
					currQuestion = new Question();
					
					// Prepare the next line for parsing
					currLine = reader.readLine();
					// Runs of blank lines count as one separator.
					while (currLine != null && 
							("".equals(currLine) || 
									currLine.length() == 0))
					{
						currLine = reader.readLine();
					}						
				}
				else
				{	
					// Split on =
					params = currLine.split("=");
					params[0] = params[0].trim();
					params[1] = params[1].trim();
					
					if ("question".equalsIgnoreCase(params[0]))
					{
						// This is the actual question query
						currQuestion.setQuestionString(params[1]);
					}
					else if ("key".equalsIgnoreCase(params[0]))
					{
						currQuestion.setKey(params[1]);
					}
					else if ("prompt".equalsIgnoreCase(params[0]))
					{
						// Simple one-liner for prompting
						currQuestion.setPrompt(params[1]);
					}
					else if ("display".equalsIgnoreCase(params[0]))
					{
						currQuestion.setDisplayType(params[1]);
					}
					else if ("selected".equalsIgnoreCase(params[0]))
					{
						// Ignored; selection comes from the selected questions file
					}
					else if ("phrase".equalsIgnoreCase(params[0]))
					{
						currQuestion.setAnswerPhrase(params[1]);
					}		
					else if ("answers".equalsIgnoreCase(params[0]))
					{
						// Now the next few lines should be pure answers until we get to a }
						if ("{".equalsIgnoreCase(params[1]))
						{
							answerList = new ArrayList<Answer>();
							
							currLine = reader.readLine();					
							// An answer list also ends at a blank line, not only at "}".
							while (currLine != null  &&
									currLine.length() > 0 &&
									!"}".equalsIgnoreCase(currLine))
							{
								tempAnswer = new Answer(currLine);
								answerList.add(tempAnswer);
								currLine = reader.readLine();
							}
							
							currQuestion.setPossibleAnswers(answerList);							
						}						
						else
						{
							// Use the pre-loaded boys list for this question
							currQuestion.setPossibleAnswers(AllBoys);
						}
					}
					else
					{
						Log.e ("Mash", "Unknown token parsing question file: " + params[0]);
					}
					
					currLine = reader.readLine();
				}
			}
			
			
			
		}
		catch (Exception e)
		{
			Log.e ("Mash", "Error parsing question file: ", e);
		}
		finally
		{
			try
			{
				if (reader!=null)
					reader.close();
			}
			catch (Exception ex)
			{
			}
		}
	}
}
