/*
 * Runs one CodeBlock on an AsyncTask background thread and then the done block on the UI thread.
 * The done block is kept in a field, so calling ExecuteBlock again before the first task finishes
 * gives that task the newer done block.
 */
package com.valnotix.adr.util;

import android.os.AsyncTask;

public class AsyncHelper {

    private AsyncTask<CodeBlock, Integer, Long> helperTask;
    private CodeBlock doneCodeBlock;

    public void ExecuteBlock(CodeBlock codeBlock, CodeBlock doneCodeBlock) {
        this.doneCodeBlock = doneCodeBlock;
        helperTask = new AsyncHelperTask().execute(codeBlock);
    }

    /**
     * Needs ExecuteBlock to have run first; a cancelled AsyncTask skips onPostExecute, so the done
     * block does not run.
     */
    public void Cancel() {
        helperTask.cancel(true);
    }


    private class AsyncHelperTask extends AsyncTask<CodeBlock, Integer, Long> {
        protected Long doInBackground(CodeBlock... codeBlocks) {
            for (CodeBlock task : codeBlocks) {
                task.execute();
                if (isCancelled())
                    break;
            }
            return 1L;
        }

        protected void onProgressUpdate(Integer... progress) {

        }

        protected void onPostExecute(Long result) {
            doneCodeBlock.execute();
        }
    }
}
