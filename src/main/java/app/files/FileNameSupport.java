package app.files;

/**
 * Base class of the file name helpers.
 */
abstract class FileNameSupport {
}
