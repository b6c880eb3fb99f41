/*
 * Starts NAS file operations (status, create, rename, check, delete, move, copy) as NasOpTask
 * instances and collects their results. Delete, move and copy reset the batch state, keep the
 * whole list in pendingItems, set pageTotal with countPages, and start tasks carrying file or
 * folder key-value pairs of at most 30 entries. parseBatchResults maps error index i within page
 * pageIndex back to an item name through pendingItems. notifyHandler passes resultTitle and
 * lastError to FileBrowserFragment's handler. matchItems fills static name lists shared by every
 * instance, and the static operation field holds the kind most recently started.
 */
package com.welvozo.nas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.welvozo.net.FileBrowserRequests;
import com.welvozo.util.FileItem2;

public class FileOperations
{
  /**
   * Static, so the lists from the latest matchItems call are visible to every instance and
   * overwritten by the next call.
   */
  private static ArrayList matchedNames = new ArrayList();
  private static ArrayList matchedItems = new ArrayList();
  private static ArrayList unmatchedItems = new ArrayList();
  /**
   * Static and overwritten by each start method, so it names only the most recently started
   * operation.
   */
  static NasOpType operation = NasOpType.RENAME;
  FileBrowserRequests requestHelper = new FileBrowserRequests();
  int pageTotal = 0;
  int pageIndex = 0;
  boolean hasErrors = false;
  String resultTitle = "";
  String lastError = "";
  private ArrayList errorMessages = new ArrayList();
  private ArrayList errorPrefixes = new ArrayList();
  private ArrayList pendingItems = new ArrayList();

  /**
   * Rounds up to whole pages of 30: 61 items give 2 with remainder 1, so 3 pages; 0 items give 0
   * pages.
   */
  private int countPages(int totalItems)
  {
    int pages = totalItems / 30;
    if (totalItems % 30 != 0)
    {
      pages++;
    }
    return pages;
  }
  
  /**
   * Reads only the first entry, errmsg0; malformed JSON or a missing key returns "".
   */
  String parseErrorMessage(String response)
  {
    String errorMessage = "";
    try
    {
      JSONObject localJSONObject1 = new JSONObject(response);
      errorMessage = localJSONObject1.getString("errmsg0");
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
    }
    return errorMessage;
  }

  /**
   * Expects keys errmsg0 to errmsg(count-1); pageIndex must name the batch this response answers,
   * e.g. pageIndex 1 and i 4 point at pendingItems entry 34. A missing key ends the loop and sets
   * hasErrors, keeping errors already recorded.
   */
  void parseBatchResults(String response, int count)
  {
    JSONObject localJSONObject1;
    try
    {
      localJSONObject1 = new JSONObject(response);
      for (int i = 0; i < count; i++)
      {
        String errorMessage = localJSONObject1.getString("errmsg" + i);
        if (!errorMessage.equals("OK"))
        {
          this.errorMessages.add(errorMessage);
          // Prefixes look like "name" : and pair with errorMessages by position, so both lists
          // always grow together.
          String errorPrefix = "\"" + ((FileItem2)this.pendingItems.get(30 * this.pageIndex + i)).getName() + "\" : ";
          this.errorPrefixes.add(errorPrefix);
          this.lastError = errorMessage;
          this.hasErrors = true;
        }
      }
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
      this.hasErrors = true;
    }
  }

  /**
   * Reads the result value as text, parses it as a JSON array and returns the first element's
   * _Status; any parse failure yields "".
   */
  final String parseStatus(String response)
  {
    String result = "";
    JSONArray labels = null;
    try
    {
      JSONObject localJSONObject1 = new JSONObject(response);
      String data = localJSONObject1.getString("result");
      labels = new JSONArray(data);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    if (labels != null)
    {
      try
      {
        // An empty array makes getJSONObject(0) throw, which is caught and leaves the result as
        // "".
        JSONObject label = labels.getJSONObject(0);
        result = label.getString("_Status");
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
    
    return result;
  }

  private void clearMatches()
  {
    matchedNames.clear();
    matchedItems.clear();
    unmatchedItems.clear();
  }

  private void resetState()
  {
    this.hasErrors = false;
    this.pageTotal = 0;
    this.pageIndex = 0;
    this.errorMessages.clear();
    this.errorPrefixes.clear();
    this.pendingItems.clear();
  }

  /**
   * With no registered handler nothing is reported; otherwise message code 1 carries [resultTitle,
   * lastError] in that order.
   */
  final void notifyHandler()
  {
    if (FileBrowserFragment.refreshHandler != null)
    {
      String[] arrayOfString = new String[2];
      arrayOfString[0] = this.resultTitle;
      arrayOfString[1] = this.lastError;
      FileBrowserFragment.refreshHandler.sendMessage(FileBrowserFragment.refreshHandler.obtainMessage(1, arrayOfString));
    }
  }

  public void loadStatus()
  {
    operation = NasOpType.STATUS;
    new NasOpTask(this, operation).execute(new String[0]);
  }

  public void createItem(String shareName, String path)
  {
    operation = NasOpType.CREATE;
    new NasOpTask(this, shareName, path, operation).execute(new String[0]);
  }

  public void renameItem(String shareName, String kind, String oldPath, String newPath)
  {
    operation = NasOpType.RENAME;
    // Only kind "text" is sent as a file; any other kind is renamed as a folder.
    if (kind.equals("text"))
      new NasOpTask(this, shareName, oldPath, newPath, "file", operation).execute(new String[0]);
    else
      new NasOpTask(this, shareName, oldPath, newPath, "folder", operation).execute(new String[0]);
  }

  public void deleteItems(ArrayList itemList)
  {
    int nextSizeLimit;
    operation = NasOpType.DELETE;
    nextSizeLimit = 30;
    // Clears errors and pending items left by the previous batch operation before this one is
    // queued.
    resetState();
    this.pendingItems.addAll(itemList);
    this.pageTotal = countPages(itemList.size());

    // Items are sent in batches of 30, one request per batch
    for (int startIndex = 0; startIndex < itemList.size(); startIndex = nextSizeLimit)
    {
      String[] keyValuePairs = null;
      int endIndex = 0;
      
      // endIndex is capped at the list size, so up to 30 items go out as one batch: for 12 items
      // endIndex is 12 and keyValuePairs holds 12 entries.
      if (nextSizeLimit < itemList.size())
      {
        endIndex = nextSizeLimit;
        keyValuePairs = new String[endIndex - startIndex];
      }
      else
      {
        endIndex = itemList.size();
        keyValuePairs = new String[endIndex - startIndex];
      }
      for (int i = 0; i < endIndex - startIndex; i++)
      {
        // Items of type "text" go under the files key and everything else under folders; an empty
        // list starts no task and leaves pageTotal at 0.
        if (((FileItem2)itemList.get(startIndex + i)).getType().equals("text"))
        {
          keyValuePairs[i] = ("files=" + ((FileItem2)itemList.get(startIndex + i)).getPath());
        }
        else
        {
          keyValuePairs[i] = ("folders=" + ((FileItem2)itemList.get(startIndex + i)).getPath());
        }
      }
      // Every batch uses the first item's parent path, so all items are expected to share one
      // folder.
      new NasOpTask(this, ((FileItem2)itemList.get(0)).getParentPath(), keyValuePairs, operation).execute(new String[0]);
      nextSizeLimit = endIndex + 30;
    }
  }

  public void moveItems(ArrayList itemList, String toShare, String toPath)
  {
    int nextSizeLimit;

    operation = NasOpType.MOVE;
    nextSizeLimit = 30;
    resetState();
    this.pendingItems.addAll(itemList);
    this.pageTotal = countPages(itemList.size());

    for (int startIndex = 0; startIndex < itemList.size(); startIndex = nextSizeLimit)
    {
      String[] keyValuePairs = null;
      int endIndex = 0;
      if (nextSizeLimit < itemList.size())
      {
        endIndex = nextSizeLimit;
        keyValuePairs = new String[endIndex - startIndex];
      }
      else
      {
        endIndex = itemList.size();
        keyValuePairs = new String[endIndex - startIndex];
      }
      for (int i = 0; i < endIndex - startIndex; i++)
      {
        if (((FileItem2)itemList.get(startIndex + i)).getType().equals("text"))
        {
          keyValuePairs[i] = ("src_files=" + ((FileItem2)itemList.get(startIndex + i)).getPath());
        }
        else
        {
          keyValuePairs[i] = ("src_folders=" + ((FileItem2)itemList.get(startIndex + i)).getPath());
        }
      }
      // "mv" plus toShare and toPath give the destination; copyItems sends the same shape with
      // "cp".
      new NasOpTask(this, ((FileItem2)itemList.get(0)).getParentPath(), keyValuePairs, toPath, "mv", toShare, operation).execute(new String[0]);
      nextSizeLimit = endIndex + 30;
    }
  }

  /**
   * Case-sensitive name comparison of each local item against every NAS item, O(local × NAS); an
   * empty NAS list leaves every local item unmatched, and duplicate local names are each recorded.
   */
  public void matchItems(ArrayList nasItems, ArrayList localItems)
  {
    boolean match = false;

    clearMatches();
    
    for (int localIndex = 0; localIndex < localItems.size(); localIndex++)
    {
      for (int nasIndex = 0; nasIndex < nasItems.size(); nasIndex++)
      {
        
        if (((FileItem2)localItems.get(localIndex)).getName().equals(((FileItem2)nasItems.get(nasIndex)).getName()))
        {
          match = true;
          // Setting the index to the size ends the inner loop, so a later non-matching name cannot
          // reset match to false.
          nasIndex=nasItems.size();
        }
        else
          match = false;
      }
      
      if (match)
      {
        matchedNames.add(((FileItem2)localItems.get(localIndex)).getName());
        matchedItems.add(localItems.get(localIndex));
      }
      else
      {
        unmatchedItems.add(localItems.get(localIndex));
      }
    }
  }

  public void checkItem(String path, String fileName)
  {
    operation = NasOpType.CHECK;
    new NasOpTask(this, operation, path, fileName).execute(new String[0]);
  }

  public void copyItems(ArrayList itemList, String toShare, String toPath)
  {
    int nextSizeLimit;

    operation = NasOpType.COPY;
    nextSizeLimit = 30;
    resetState();
    this.pendingItems.addAll(itemList);
    this.pageTotal = countPages(itemList.size());

    for (int startIndex = 0; startIndex < itemList.size(); startIndex = nextSizeLimit)
    {
      String[] keyValuePairs = null;
      int endIndex = 0;
      
      if (nextSizeLimit < itemList.size())
      {
        endIndex = nextSizeLimit;
        keyValuePairs = new String[endIndex - startIndex];
      }
      else
      {
        endIndex = itemList.size();
        keyValuePairs = new String[endIndex - startIndex];
      }
      
      for (int i = 0; i < endIndex - startIndex; i++)
      {
        if (((FileItem2)itemList.get(startIndex + i)).getType().equals("text"))
        {
          keyValuePairs[i] = ("src_files=" + ((FileItem2)itemList.get(startIndex + i)).getPath());
        }
        else
        {
          keyValuePairs[i] = ("src_folders=" + ((FileItem2)itemList.get(startIndex + i)).getPath());
        }
      }
      // Same batching as moveItems, differing only in the "cp" action and the COPY operation.
      new NasOpTask(this, ((FileItem2)itemList.get(0)).getParentPath(), keyValuePairs, toPath, "cp", toShare, operation).execute(new String[0]);
      nextSizeLimit = endIndex + 30;
    }
  }

  public boolean hasMatchedItems()
  {
    boolean matched = matchedItems.size() > 0;
    return matched;
  }

  public ArrayList getUnmatchedItems()
  {
    return unmatchedItems;
  }

  public ArrayList getMatchedNames()
  {
    return matchedNames;
  }

  public ArrayList getErrorMessages()
  {
    return this.errorMessages;
  }

  public ArrayList getErrorPrefixes()
  {
    return this.errorPrefixes;
  }
}
