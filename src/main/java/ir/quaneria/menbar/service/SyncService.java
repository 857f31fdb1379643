/*
 * Placeholder service class with no members or behaviour yet.
 */
package ir.quaneria.menbar.service;

public class SyncService {
}
