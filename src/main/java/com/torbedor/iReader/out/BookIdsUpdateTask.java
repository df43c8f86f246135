/*
 * Runnable that stores a service and two int arrays of book ids and types, then passes both arrays
 * to service.updateBookIds when run.
 */
package com.torbedor.iReader.out;

class BookIdsUpdateTask implements Runnable {
    final PluginService service;
    final int[] bookIds;
    final int[] bookTypes;

    BookIdsUpdateTask(PluginService service, int[] bookIds, int[] bookTypes) {
        this.service = service;
        this.bookIds = bookIds;
        this.bookTypes = bookTypes;
    }

    @Override
    public void run() {
        service.updateBookIds(bookIds, bookTypes);
    }
}
