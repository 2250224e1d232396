/*
 * Shows a list of items loaded from a database file and lets the user jump to matching rows by
 * typing into one of six search fields. An ItemsLoader run through the LoaderManager produces the
 * list, and onLoadFinished wraps it in an ItemsAdapter, fills the field hints from the first row
 * and applies the column visibility read from settings. Every keystroke goes through one shared
 * TextWatcher, which starts, retargets or restarts a SearchcodeThread over the loaded list. The
 * thread reports back through mProgressHandler, and handleMessage scrolls to the row it found. The
 * focused field chooses the search mode, and clicking a row opens a detail activity and loads
 * images into the body and tsoklevka viewers.
 */
package bririrel.blogspot.com.smdcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.List;

public class MainTableFragment extends Fragment implements LoaderManager.LoaderCallbacks<AsyncResult<List<Items>>>, Handler.Callback, AdapterView.OnItemClickListener
{
	/**
	 * Set only by openDb; getBaseSize, onCreateLoader, setViewersState and onItemClick all read
	 * it, so openDb has to run before any of them.
	 */
	private String mDBpath;
	/**
	 * Assigned in onCreateLoader and null until the first openDb; the watcher and
	 * onActivityCreated use null to mean no load has been started.
	 */
	private ItemsLoader itemsLoader;
	private ListView listView;
	private EditText mCodeSearcher, mNameSearcher;

	/**
	 * Refreshed from settings by setVisiblesState, then handed to the adapter and to the detail
	 * activity's intent.
	 */
	private boolean body_column;//видимость
	private boolean manufacturer_column;
	private boolean tsoklevka_column;
	private boolean parameters_column;

	private View body_line;//видимость
	private View manufacturer_line;
	private View tsoklevka_line;
	private View parameters_line;

	private EditText body_txtV, manufacturer_txtV, tsoklevka_txtV, parameters_txtV;//поля поиска


	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The fragment instance survives activity recreation, so itemsLoader and mSearchcodeThread
		// keep their values and onActivityCreated only reconnects them.
		setRetainInstance(true);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return(inflater.inflate(R.layout.maintable_fragment, container, false));
	}
	
	@Override
	public void onActivityCreated(Bundle savedState)
	{
		super.onActivityCreated(savedState);
		View v = getView();
		mCodeSearcher = (EditText) v.findViewById(R.id.code_eTxt);
		mNameSearcher = (EditText) v.findViewById(R.id.name_eTxt);
		manufacturer_txtV=(EditText) v.findViewById(R.id.manufacturer_txtV);
		tsoklevka_txtV=(EditText) v.findViewById(R.id.tsoklevka_txtV);
		body_txtV=(EditText) v.findViewById(R.id.body_txtV);
		parameters_txtV=(EditText) v.findViewById(R.id.parameters_txtV);
		

		// All six fields share the same three listeners, so the watcher's oldvalue and
		// prevstepvaluesize are shared across fields rather than kept per field.
		mCodeSearcher.addTextChangedListener(searchcodeWatcher);
		mCodeSearcher.setOnFocusChangeListener(onFocusChangeListener);
		mCodeSearcher.setOnEditorActionListener(onEditorActionListener);

		mNameSearcher.addTextChangedListener(searchcodeWatcher);
		mNameSearcher.setOnFocusChangeListener(onFocusChangeListener);
		mNameSearcher.setOnEditorActionListener(onEditorActionListener);

		manufacturer_txtV.addTextChangedListener(searchcodeWatcher);
		manufacturer_txtV.setOnFocusChangeListener(onFocusChangeListener);
		manufacturer_txtV.setOnEditorActionListener(onEditorActionListener);

		tsoklevka_txtV.addTextChangedListener(searchcodeWatcher);
		tsoklevka_txtV.setOnFocusChangeListener(onFocusChangeListener);
		tsoklevka_txtV.setOnEditorActionListener(onEditorActionListener);

		body_txtV.addTextChangedListener(searchcodeWatcher);
		body_txtV.setOnFocusChangeListener(onFocusChangeListener);
		body_txtV.setOnEditorActionListener(onEditorActionListener);

		parameters_txtV.addTextChangedListener(searchcodeWatcher);
		parameters_txtV.setOnFocusChangeListener(onFocusChangeListener);
		parameters_txtV.setOnEditorActionListener(onEditorActionListener);

		
		mCodeSearcher.requestFocusFromTouch();//по умолчанию фокус на код
		// The default mode must match the field that gets focus first, because the focus listener
		// only sets the mode when focus changes.
		mSearchMod=SearchcodeThread.SearchMod.ByCode;

		manufacturer_line=v.findViewById(R.id.linearLayout_manufacturer);
		body_line=v.findViewById(R.id.linearLayout_body_txtV);
		tsoklevka_line=v.findViewById(R.id.linearLayout_tsoklevka_txtV);
		parameters_line=v.findViewById(R.id.linearLayout_parameters_txtV);
		
		setVisiblesState();//настраиваем видимый интерфейс
		
		listView=(ListView) v.findViewById(R.id.listView1);
		listView.setOnItemClickListener(this);

		// After recreation with a live loader, reconnect this fragment as its callbacks and move
		// the loader onto the new activity's handler; progress stays on until onLoadFinished turns
		// it off.
		if (itemsLoader!=null)
		{
			getLoaderManager().initLoader(0, null, this);
			itemsLoader.setHandler(((SMDCodeDroidActivity)getActivity()).getHandler());//переносим хэндлер
			setLoadingState(true);
		}

		// Points a search thread that outlived the old activity back at this fragment's handler,
		// so its completion message still reaches handleMessage.
		if (mSearchcodeThread!=null)
			mSearchcodeThread.HandlerOfCaller=mProgressHandler;
	}

	/**
	 * Each of the four settings hides or shows both its search field and its enclosing line; GONE
	 * also removes them from the layout, so the remaining fields close up.
	 */
	public void setVisiblesState()
	{
		//настраиваем видимый интерфейс
													body_column = SettingsActivity.getBooleanValue(getActivity(), "body_column");//видимость
		if (!body_column) 								{body_txtV.setVisibility(View.GONE); body_line.setVisibility(View.GONE);}
		else											{body_txtV.setVisibility(View.VISIBLE); body_line.setVisibility(View.VISIBLE);}
													manufacturer_column = SettingsActivity.getBooleanValue(getActivity(), "manufacturer_column");
		if (!manufacturer_column)						{manufacturer_txtV.setVisibility(View.GONE); manufacturer_line.setVisibility(View.GONE);}
		else											{manufacturer_txtV.setVisibility(View.VISIBLE); manufacturer_line.setVisibility(View.VISIBLE);}
													tsoklevka_column = SettingsActivity.getBooleanValue(getActivity(), "tsoklevka_column");
		if (!tsoklevka_column)							{tsoklevka_txtV.setVisibility(View.GONE); tsoklevka_line.setVisibility(View.GONE);}
		else 											{tsoklevka_txtV.setVisibility(View.VISIBLE); tsoklevka_line.setVisibility(View.VISIBLE);}
													parameters_column = SettingsActivity.getBooleanValue(getActivity(), "parameters_column");
		if (!parameters_column) 						{parameters_txtV.setVisibility(View.GONE); parameters_line.setVisibility(View.GONE);}
		else											{parameters_txtV.setVisibility(View.VISIBLE); parameters_line.setVisibility(View.VISIBLE);}
	}

	/**
	 * Does nothing before the first successful load, when the list has no adapter; invalidateViews
	 * redraws the visible rows with the new column flags.
	 */
	public void setAdapterVisiblesState()
	{
		if (listView.getAdapter()!=null)
		{
		((ItemsAdapter)listView.getAdapter()).SetVisibleState(body_column, manufacturer_column, tsoklevka_column, parameters_column);
		listView.invalidateViews();
		}
	}

	public Loader<AsyncResult<List<Items>>> onCreateLoader(int id, Bundle args)
	{
		// The loader gets the path, the file's byte size and the purchased flag; openDb later
		// updates the size on the existing loader before restarting it.
		itemsLoader = new ItemsLoader(getActivity(),getDBpath(),getBaseSize(),((SMDCodeDroidActivity)getActivity()).isPurchased());
		return itemsLoader;
	}

	/**
	 * File.length returns 0 for a file that does not exist, and a failure inside the try also
	 * leaves size at 0.
	 */
	public long getBaseSize()
	{
		File dbFile=new File(getDBpath());
		long size=0;
		try
		{
			size=dbFile.length();
		}
		catch(Exception e)
		{}
		return(size);
	}

	@Override
	public void onLoadFinished(Loader<AsyncResult<List<Items>>> loader,AsyncResult<List<Items>> asyncResult)
	{
		// A non-zero result code shows an error toast; a zero code with null data leaves the list
		// as it was.
		int result=asyncResult.getResult();
		setLoadingState(false);
		if (result!=0)
			Toast.makeText(getActivity(), R.string.errorload, Toast.LENGTH_LONG).show();
		else
			if (asyncResult.getData()!=null)
		{
			// The adapter is built with the flags as they were last read; setVisiblesState then
			// re-reads the settings and setAdapterVisiblesState pushes the fresh values into this
			// adapter, so this order keeps list and fields in step.
			ItemsAdapter itemsAdapter=new ItemsAdapter(getActivity(), asyncResult.getData(),getDBpath(), body_column, manufacturer_column, tsoklevka_column, parameters_column);
			listView.setAdapter(itemsAdapter);
			//устанавливаем хинты значений поиска, если первая строка из шести полей
			if (asyncResult.getFirstRow()!=null)
			{
			mCodeSearcher.setHint(asyncResult.getFirstRow().Code);
			mNameSearcher.setHint(asyncResult.getFirstRow().Name);
			manufacturer_txtV.setHint(asyncResult.getFirstRow().Manufacturer);
			tsoklevka_txtV.setHint(asyncResult.getFirstRow().Tsoklevka);
			body_txtV.setHint(asyncResult.getFirstRow().Body);
			parameters_txtV.setHint(asyncResult.getFirstRow().Parameters);
			}

			//настраиваем видимый интерфейс
			setVisiblesState();
			setAdapterVisiblesState();

			((SMDCodeDroidActivity)getActivity()).setCompliteTitle(itemsAdapter.getCount());
			
			//если есть данные, то заполняем body и tsoklevka первой записью
			if (itemsAdapter.getCount()>0)
			{
				// Selects the first row and loads its images, so the viewers are not left empty
				// after a load.
				setViewersState(0);
			}

		}
	}

	@Override
	public void onLoaderReset(Loader<AsyncResult<List<Items>>> loader)
	{
		itemsLoader.reset();
	}

	private SearchcodeThread mSearchcodeThread;
	private SearchcodeThread.SearchMod mSearchMod;

	/**
	 * On focus loss, a running search is stopped; if focus went to another search field, the field
	 * that lost focus is cleared, and the resulting empty text makes the watcher reset oldvalue
	 * and turn progress off when a list is loaded.
	 */
	private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener()
	{
		public void onFocusChange(View v, boolean hasFocus)
		{
			if (!hasFocus)
			{

				if (mSearchcodeThread != null)
					if (mSearchcodeThread.GetStatus() == SearchcodeThread.STATE_RUNNING)
				{
					mSearchcodeThread.StopThread();
					setLoadingState(true);
				}
				if (mCodeSearcher.isFocused() || mNameSearcher.isFocused()||manufacturer_txtV.isFocused()||tsoklevka_txtV.isFocused()||body_txtV.isFocused()||parameters_txtV.isFocused())
					((EditText) v).setText("");
			}
			else
			{
				if (mCodeSearcher.isFocused())
					mSearchMod = SearchcodeThread.SearchMod.ByCode;
				else if (mNameSearcher.isFocused())
					mSearchMod = SearchcodeThread.SearchMod.ByName;
				else if (manufacturer_txtV.isFocused())
					mSearchMod = SearchcodeThread.SearchMod.ByManufacturer;
				else if (body_txtV.isFocused())
					mSearchMod = SearchcodeThread.SearchMod.ByBody;
				else if (tsoklevka_txtV.isFocused())
					mSearchMod = SearchcodeThread.SearchMod.ByTsoklevka;
				else if (parameters_txtV.isFocused())
					mSearchMod = SearchcodeThread.SearchMod.ByParameters;
				// Keeps the soft keyboard shown while a search field has focus.
				getActivity().getWindow()
						.setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		}
	};

	

	private TextWatcher searchcodeWatcher = new TextWatcher()
	{
		// Text length before the edit; afterTextChanged uses it to tell that a single remaining
		// character was deleted.
		private int prevstepvaluesize;
		// Last search string the current search grew from; null means the next non-empty text
		// starts a fresh search.
		private String oldvalue;

		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
			prevstepvaluesize=s.length();
		}

		public void afterTextChanged(Editable s)
		{
			// Nothing happens until the loader has produced a non-empty list: after a failed load
			// its data is null.
			if (itemsLoader!=null)
				if (itemsLoader.result!=null)
					if (itemsLoader.result.getData()!=null)
					if (itemsLoader.result.getData().size()!=0)
					//если список пустой, то незачем и нажимать
					{
						setLoadingState(true);
						//код ищем как набран, остальные столбцы - в нижнем регистре
						String ss = mSearchMod==SearchcodeThread.SearchMod.ByCode ? s.toString() : s.toString().toLowerCase();
						if (s.toString().equals(""))
						{
							if (mSearchcodeThread != null)
								if (mSearchcodeThread.GetStatus() == SearchcodeThread.STATE_RUNNING)
									mSearchcodeThread.StopThread();
							// Only a length going from 1 to 0 scrolls back to the top, so deleting
							// the last typed character jumps to row 0, while clearing a longer
							// text with setText("") keeps the current row.
							if (prevstepvaluesize==1) listView.setSelection(0);
							// пустое поле: следующий набор ищет заново с начала
							oldvalue=null;
							setLoadingState(false);
						}
						else
						{
							// On the first character only oldvalue is recorded; control then falls
							// through to the bare block below, which starts a new search.
							if (oldvalue==null)
							{
								oldvalue=ss;
							}
							else
							if (ss.startsWith(oldvalue))
							//если текущее начинается с предыдущего
							{
								// oldvalue is updated only when the text extends it; other edits,
								// except emptying the field, leave it as it was.
								oldvalue=ss;
								if (mSearchcodeThread != null)
									if (mSearchcodeThread.GetStatus() == SearchcodeThread.STATE_RUNNING)
									//если пока SearchcodeThread работает, то посылаем в него новый код
								{
									mSearchcodeThread.setCode(ss);
									return;
								}
								if (mSearchcodeThread != null)
									if (mSearchcodeThread.GetStatus() == SearchcodeThread.STATE_DONE)
								{
									//запоминаем позицию
									int savedposition=mSearchcodeThread.position;
									//запускаем новый дополнив его текущим символом
									mSearchcodeThread=new SearchcodeThread(mProgressHandler,ss,mSearchMod,itemsLoader.result.getData());
									mSearchcodeThread.position=savedposition;
									mSearchcodeThread.start();
									//далее новый поток приступит к поиску стартуя с запомненой позиции, установив в нее курсор
									return;
								}
							}
							//если текущее не начинается с предыдущего или предыдущим он не был
							//тоесть если еще не нажата ни одна клавиша или изменено начало ввода
							{
								// Reached on the first character, on an edit that does not extend
								// oldvalue, or when no thread is running or done; a new thread is
								// started without setting its position, so it begins from its
								// default start.
								if (mSearchcodeThread != null)
									if (mSearchcodeThread.GetStatus() == SearchcodeThread.STATE_RUNNING)
										mSearchcodeThread.StopThread();
									//если поток рабочий, то стопим его
									mSearchcodeThread=new SearchcodeThread(mProgressHandler,ss,mSearchMod,itemsLoader.result.getData());
									//запускаем новый
									mSearchcodeThread.start();
									//далее новый поток приступит к поиске
							}
						}
					}
		}
	};

	@Override
	public boolean handleMessage(Message msg)
	{
		// The result is read from the thread's position field after it finishes; -1 means nothing
		// matched, so a toast is shown and the selection stays where it was.
		if (msg.what==SearchcodeThread.MESSAGE_COMPLETE)//если поток поиска завершил свою работу и присылает нам результат
		{
			//ставим курсор на найденную позицию
			setLoadingState(false);
			if (mSearchcodeThread.position!=-1)
			listView.setSelection(mSearchcodeThread.position);
			else
			Toast.makeText(getActivity(), getString(R.string.nosearch),Toast.LENGTH_SHORT).show();
		}
		// Returning false reports the message as not handled.
		return false;
	}

	/**
	 * Built without a Looper, so it is bound to the thread that creates the fragment and
	 * handleMessage runs there.
	 */
	protected Handler mProgressHandler = new Handler(this);

	/**
	 * Needs the fragment to be attached, since it casts the current activity to
	 * SMDCodeDroidActivity.
	 */
	private void setLoadingState(boolean loading)
	{
		((SMDCodeDroidActivity)getActivity()).EnableProgressBar(loading);
	}

	/**
	 * The keyboard action key means "find next": it restarts the last search at the position after
	 * the previous match. After a miss the position is -1, so pos becomes 0 and the search starts
	 * again from the top.
	 */
	private TextView.OnEditorActionListener onEditorActionListener= new TextView.OnEditorActionListener()
	{

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			if (mSearchcodeThread != null)
				if (mSearchcodeThread.GetStatus() == SearchcodeThread.STATE_RUNNING)
					mSearchcodeThread.StopThread();
			
			//ищем следующее совпадение, начиная с позиции после найденной
			if (mSearchcodeThread != null)
			if (itemsLoader.result != null)
			if (itemsLoader.result.getData() != null)
			{
				int pos=mSearchcodeThread.position;
				pos++;
				String ss=mSearchcodeThread.getCode();
				mSearchcodeThread=new SearchcodeThread(mProgressHandler,ss,mSearchMod,itemsLoader.result.getData());
				mSearchcodeThread.position=pos;
				mSearchcodeThread.start();
			}
			
			// Returning true consumes the action, so the editor does not go on to its default
			// handling.
			return true;
		}
		
		
	};



	/**
	 * The first call creates the loader through initLoader and onCreateLoader; later calls update
	 * the existing loader's base size and restart it. In either case the activity's handler is
	 * then attached and progress is shown until onLoadFinished.
	 */
	public void openDb(String newDbOpen)
	{
		mDBpath=newDbOpen;
		if (getLoaderManager().getLoader(0)!=null)
		//например если существует версия загрузчика для начального окна
		{
			itemsLoader.setBaseSize(getBaseSize());
			getLoaderManager().restartLoader(0, null, this);
		}
		else
		{
			getLoaderManager().initLoader(0, null, this);
		}
		itemsLoader.setHandler(((SMDCodeDroidActivity)getActivity()).getHandler());//переносим хэндлер
		setLoadingState(true);
	}

	/**
	 * Marks the row selected and builds image paths next to the database file, for example a
	 * database at /sdcard/x/data.db with Tsoklevka "SOT23" gives /sdcard/x/Base/SOT23.gif, and
	 * Body gives a file under Packages; only visible viewers load their image.
	 */
	private void setViewersState(int position)
	{
		ViewerFragment tsoklevkaView = (ViewerFragment)
				getFragmentManager().findFragmentById(R.id.tsoklevka);
		ViewerFragment bodyView = (ViewerFragment)
				getFragmentManager().findFragmentById(R.id.body);
		File file=new File(getDBpath()).getParentFile();
		String workdir=file.getAbsolutePath();
		
		((ItemsAdapter)listView.getAdapter()).setSelected(position);
		listView.invalidateViews();//перерисовывает строки, чтобы выделение было видно сразу
		
		if (tsoklevkaView!=null)
		if (tsoklevkaView.isVisible())
		{
			File tsfile=new File(workdir,"Base"
					+File.separator+((Items) listView.getAdapter().getItem(position)).Tsoklevka+".gif");
			tsoklevkaView.loadImg(tsfile.toString());
		}
		if (bodyView!=null)
		if (bodyView.isVisible())
		{
			File bodyfile=new File(workdir,"Packages"
					+File.separator+((Items) listView.getAdapter().getItem(position)).Body+".gif");
			bodyView.loadImg(bodyfile.toString());
		}
		
	}


	/**
	 * Passes the clicked item, the four column flags and the database path to the detail activity.
	 * The viewer flags are added only when the viewer is visible, so the receiver finds the key
	 * absent when it is hidden.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		ViewerFragment tsoklevkaView = (ViewerFragment)
				getFragmentManager().findFragmentById(R.id.tsoklevka);
		ViewerFragment bodyView = (ViewerFragment)
				getFragmentManager().findFragmentById(R.id.body);
		
		Items items=(Items) listView.getAdapter().getItem(position);
		setViewersState(position);
		//вызываем интент просмотра
		Intent intent=new Intent(this.getActivity(),ItemsClickDialog.class);
		intent.putExtra("items",items);
		intent.putExtra("body_column",body_column);
		intent.putExtra("manufacturer_column",manufacturer_column);
		intent.putExtra("tsoklevka_column",tsoklevka_column);
		intent.putExtra("parameters_column",parameters_column);
		intent.putExtra("db_path",getDBpath());
		
		
		if (tsoklevkaView!=null)
		if (tsoklevkaView.isVisible()) 
			intent.putExtra("tsoklevka_visible",true);
		if (bodyView!=null)
		if (bodyView.isVisible()) 
			intent.putExtra("body_visible",true);
		
		startActivity(intent);
	}


	public String getDBpath()
	{
		return mDBpath;
	}
	/**
	 * True once the LoaderManager has no loader running, including when none has been started yet.
	 */
	public boolean isLoadFinished()
	{return (!getLoaderManager().hasRunningLoaders());}
}
