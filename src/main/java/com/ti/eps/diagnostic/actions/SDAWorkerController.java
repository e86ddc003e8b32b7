/*
 * Tracks diagnostic actions through two shared static observable lists. scheduleAction queues an
 * action as pending, and startPendingActions executes a copy of that queue. setActionInProgress
 * and setActionFinished move each action from pending to in progress, then out. A listener
 * registered by setFinishAction watches the in-progress list and runs a closing action once it
 * empties, unless stopAllActions has set the stopped flag. fininshedProperty and aliveProperty
 * expose run state to observers, and startPendingActions resets both before each run.
 */
package com.ti.eps.diagnostic.actions;

import com.ti.et.utils.TILogger;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

public class SDAWorkerController {

    /**
     * The backing lists are used here only through their observable wrappers, so every add or
     * remove fires ListChangeListener events.
     */
    private static List<SDAAbstractAction> pendingActionList = new ArrayList<>();
    public static ObservableList<SDAAbstractAction> pendingActions = FXCollections.observableList(pendingActionList);

    private static List<SDAAbstractAction> inProgressActionList = new ArrayList<>();
    public static ObservableList<SDAAbstractAction> inProgressActions = FXCollections.observableList(inProgressActionList);

    private static boolean stopped = false;
   
    public static BooleanProperty fininshedProperty = new SimpleBooleanProperty(false);
    public static BooleanProperty aliveProperty = new SimpleBooleanProperty(false);


    public static boolean isFinished(){
    	if(fininshedProperty.get()){
    		return true;
    	}
    	else{
    		return false;
    	}
    	
    }
    
    public static boolean isAlive(){
    	if(aliveProperty.get()){
    		return true;
    	}
    	else{
    		return false;
    	}
    }

    /**
     * Synchronized with the move methods so the in-progress list does not change while its workers
     * are interrupted. stopped is set first so the finish listener skips its action when the
     * interrupted actions leave the list.
     */
    public static synchronized void stopAllActions() {
        stopped = true;

        // Interrupt running actions
        for (SDAAbstractAction action : inProgressActions) { action.worker.interrupt(); }

        fininshedProperty.set(true);
        TILogger.logInfo(SDAWorkerController.class.getSimpleName(), "All actions stopped");
    }



    public static void scheduleAction(SDAAbstractAction action) { pendingActions.add(action); }



    public static void setFinishAction(final SDAAbstractAction action) {
        inProgressActions.addListener(new ListChangeListener<SDAAbstractAction>() {
            @Override public void onChanged(Change<? extends SDAAbstractAction> c) {
                // Runs the finish action when a change empties the list. For example, with A and B
                // in progress, removing B leaves the list empty with removed = [B], so the finish
                // action runs unless it is B itself or a stop was requested.
                if (c.getList().isEmpty() && c.next() && !c.getRemoved().contains(action) && !stopped) {
                    action.execute();
                    fininshedProperty.set(true);
                }
                if (c.getList().isEmpty()) aliveProperty.set(false); 
                	
            }
        });
    }



    public static void startPendingActions() {
        TILogger.logInfo(SDAWorkerController.class.getSimpleName(), "Starting pending Actions");
        stopped = false;
    	fininshedProperty.set(false);
    	aliveProperty.set(true);
        // Iterates a snapshot so that removals from pendingActions, such as those made by
        // setActionInProgress, do not disturb the loop.
        List<SDAAbstractAction> actions = new ArrayList<SDAAbstractAction>(pendingActions);
        for (SDAAbstractAction action : actions) { action.execute(); }
    }



    protected static synchronized void setActionInProgress(SDAAbstractAction action) {
        if (pendingActions.contains(action)) {
            pendingActions.remove(action);
        }
        inProgressActions.add(action);
    }



    protected static synchronized void setActionFinished(SDAAbstractAction action) {
        if (inProgressActions.contains(action)) {
            inProgressActions.remove(action);
        }
    }

}
