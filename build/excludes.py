#!/usr/bin/env python3
"""Finds which source files compile: compiles src/main/java, stubs/ and the generated R with javac,
drops every file that has an error, and repeats until the rest compiles; then writes the dropped
files of src/main/java into pom.xml's compiler excludes (between EXCLUDES-BEGIN and EXCLUDES-END).
  python3 build/excludes.py            recompute and write pom.xml
  python3 build/excludes.py --check    only report (errors of the first pass go to target/errors.txt)
  --pom FILE      write the excludes into FILE, a copy of pom.xml, and leave pom.xml as it is
  --errors FILE   write the first pass's errors to FILE instead;  --once   stop after the first pass
Needs `mvn generate-sources` to have run (target/aar, target/generated-sources/r)."""
import glob, os, re, subprocess, sys, tempfile
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(root)
m2 = os.path.expanduser('~/.m2/repository')
jars = ['org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar',
        'android/arch/lifecycle/common/1.1.1/common-1.1.1.jar', 'android/arch/core/common/1.1.1/common-1.1.1.jar',
        'com/android/support/support-annotations/28.0.0/support-annotations-28.0.0.jar',
        'com/android/support/collections/28.0.0/collections-28.0.0.jar',
        'com/squareup/okhttp3/okhttp/3.14.9/okhttp-3.14.9.jar', 'com/squareup/okio/okio/1.17.2/okio-1.17.2.jar',
        'com/alibaba/fastjson/1.2.83/fastjson-1.2.83.jar']
cp = [os.path.join(m2, j) for j in jars] + sorted(glob.glob('target/aar/*/classes.jar')) + sorted(glob.glob('target/aar/*/libs/*.jar'))
main = sorted(glob.glob('src/main/java/**/*.java', recursive=True))
other = sorted(glob.glob('stubs/**/*.java', recursive=True) + glob.glob('target/generated-sources/r/**/*.java', recursive=True))
err_re = re.compile(r'^(\S+\.java):\d+: error:')
out = tempfile.mkdtemp(prefix='excl')
def compile(files):
    with open(os.path.join(out, 'files'), 'w') as f: f.write('\n'.join(files))
    p = subprocess.run(['javac', '-nowarn', '-proc:none', '-implicit:none', '-encoding', 'UTF-8', '-Xmaxerrs', '100000',
                        '-source', '17', '-target', '17', '-d', os.path.join(out, 'classes'), '-cp', ':'.join(cp),
                        '-sourcepath', '', '@' + os.path.join(out, 'files')], capture_output=True, text=True)
    text = p.stdout + p.stderr
    bad = {m.group(1) for m in map(err_re.match, text.splitlines()) if m}
    return p.returncode, bad, text
excluded = set(); first = None; n = 0
while True:
    rc, bad, text = compile(main + other if not excluded else [f for f in main + other if f not in excluded])
    n += 1
    if '--log' in sys.argv:
        logdir = sys.argv[sys.argv.index('--log') + 1]; os.makedirs(logdir, exist_ok=True)
        open(os.path.join(logdir, f'pass{n}.txt'), 'w').write(text)
    if first is None:
        first = text
        os.makedirs('target', exist_ok=True)
        efile = sys.argv[sys.argv.index('--errors') + 1] if '--errors' in sys.argv else 'target/errors.txt'
        open(efile, 'w').write(text)
        if '--once' in sys.argv:
            print(f'{len(bad)} files with errors; errors in {efile}'); sys.exit(0)
    if rc == 0: break
    if not bad: print(text[-3000:]); sys.exit('javac failed with no file named')
    excluded |= bad
    print(f'pass {n}: {len(bad)} files with errors, {len(excluded)} excluded', file=sys.stderr)
# the tests, against what compiles of the main code
tests = sorted(glob.glob('src/test/java/**/*.java', recursive=True)); ex_tests = set()
if not os.path.exists('target/test-cp.txt'):
    subprocess.run(['mvn', '-o', '-q', 'dependency:build-classpath', '-Dmdep.includeScope=test',
                    '-Dmdep.outputFile=target/test-cp.txt'], capture_output=True)
tcp = open('target/test-cp.txt').read().strip().split(':') if os.path.exists('target/test-cp.txt') else []
tcp = [j for j in tcp if j.endswith('.jar')] + [os.path.join(out, 'classes')] + cp
while tests and len(ex_tests) < len(tests):
    with open(os.path.join(out, 'tfiles'), 'w') as f: f.write('\n'.join(t for t in tests if t not in ex_tests))
    p = subprocess.run(['javac', '-nowarn', '-proc:none', '-encoding', 'UTF-8', '-Xmaxerrs', '100000', '-d',
                        os.path.join(out, 'tclasses'), '-cp', ':'.join(tcp), '-sourcepath', '', '@' + os.path.join(out, 'tfiles')],
                       capture_output=True, text=True)
    if p.returncode == 0: break
    bad = {m.group(1) for m in map(err_re.match, (p.stdout + p.stderr).splitlines()) if m}
    if not bad: break
    ex_tests |= bad
ex_tests = sorted(t[len('src/test/java/'):] for t in ex_tests)
if ex_tests: print(f'{len(tests)} test files: {len(ex_tests)} excluded: ' + ' '.join(ex_tests))
ex_main = sorted(f[len('src/main/java/'):] for f in excluded if f.startswith('src/main/java/'))
ex_stubs = sorted(f[len('stubs/'):] for f in excluded if f.startswith('stubs/'))
ex_other = sorted(f for f in excluded if not f.startswith(('src/main/java/', 'stubs/')))
print(f'{len(main)} files in src/main/java: {len(main) - len(ex_main)} compile, {len(ex_main)} excluded')
if ex_stubs: print('stubs/ files that do not compile (excluded too):\n  ' + '\n  '.join(ex_stubs))
if ex_other: print('NOT COMPILING (generated):\n  ' + '\n  '.join(ex_other))
if '--check' not in sys.argv:
    pom = open('pom.xml').read()
    target = sys.argv[sys.argv.index('--pom') + 1] if '--pom' in sys.argv else 'pom.xml'
    lines = ''.join(f'            <exclude>{f}</exclude>\n' for f in ex_main + ex_stubs)
    tlines = ''.join(f'            <testExclude>{f}</testExclude>\n' for f in ex_tests)
    pom = re.sub(r'(<!-- TEST-EXCLUDES-BEGIN -->\n).*?(\s*<!-- TEST-EXCLUDES-END -->)', lambda m: m.group(1) + tlines + m.group(2).lstrip('\n'), pom, flags=re.S)
    pom = re.sub(r'(<!-- EXCLUDES-BEGIN -->\n).*?(\s*<!-- EXCLUDES-END -->)', lambda m: m.group(1) + lines + m.group(2).lstrip('\n'), pom, flags=re.S)
    open(target, 'w').write(pom)
sys.exit(1 if ex_other else 0)
